#!/usr/bin/env bash
# Starts the stand-in EIS, runs AdapterHost against it with the request read from standard input,
# and stops the stand-in again.
# Usage: example/start.sh ip|servlet [Name=value ...] < request.xml
# EIS_TCP_PORT and EIS_HTTP_PORT (default 9301, 9302) pick the ports; EIS_MODE=encrypt makes the
# stand-in decrypt requests and encrypt replies (pair it with Encrypt=true).
set -eu
cd "$(dirname "$0")/.."
[ -d example/target/lib ] || mvn -B -q install -DskipTests
CP="example/target/classes:example/target/lib/*"
TCP=${EIS_TCP_PORT:-9301} HTTP=${EIS_HTTP_PORT:-9302}
java -cp "$CP" standin.StandInEIS "$TCP" "$HTTP" ${EIS_MODE:-} </dev/null &
eis=$!
trap 'kill $eis; wait $eis || true' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$TCP") 2>/dev/null; do sleep 0.2; done
case "$1" in
  ip) factory="com.melvozo.ns.jca.ip.AWDManagedConnectionFactory_IP IPAddress=127.0.0.1 Port=$TCP" ;;
  servlet) factory="com.melvozo.ns.jca.servlet.AWDManagedConnectionFactory_Servlet URL=http://127.0.0.1:$HTTP/eis" ;;
esac
shift
java -cp "$CP" com.melvozo.ns.jca.example.AdapterHost $factory ResourceName_MetaData=AdapterMetaData "$@"
