#!/usr/bin/env bash
# Starts the app as a person uses it: the content server on loopback with the sample content,
# then the app under Robolectric (AppLauncher), logging in as the sample account.
# Usage: bash stubs/start.sh [seconds] [port]
set -euo pipefail
cd "$(dirname "$0")/.."
seconds=${1:-60}
port=${2:-8080}
bash stubs/wlan.sh
java stubs/ContentServer.java "$port" stubs/content &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dserver="127.0.0.1:$port" -Daccount=demo -Dpassword=demo1234 -Dstore=1001 -Dseconds="$seconds"
