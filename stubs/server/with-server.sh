#!/bin/bash
# Stand-in helper: starts the SDK backend's stand-in (stubs/server/Server.java) in the background,
# waits until it answers on port 80, runs the given command, stops the server and exits with the
# command's code. Usage, from anywhere: bash stubs/server/with-server.sh mvn -B test
cd "$(dirname "$0")/../.." || exit 2
up() { (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; }
if up; then
  echo "with-server: something already answers on 127.0.0.1:80; using it" >&2
  "$@"; exit $?
fi
mkdir -p target
java stubs/server/Server.java > target/server.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for _ in $(seq 1 120); do
  up && break
  kill -0 $pid 2>/dev/null || { echo "with-server: the server stopped; target/server.log says:" >&2; cat target/server.log >&2; exit 1; }
  sleep 0.5
done
up || { echo "with-server: no answer on port 80 after 60 s" >&2; exit 1; }
"$@"
exit $?
