#!/bin/sh
# The start command (README "Start"): builds the app, starts the replacement server
# (stubs/backend) on 127.0.0.1, and runs the app from its launcher under Robolectric with
# ApiClient.baseUrl pointed at that server. Prints what the first screen shows and saves a PNG
# screenshot of it.
#
# Usage: stubs/start.sh [phone password [country code, default +86]]
#   With a phone and password the runner makes sure that account exists on the server, then logs
#   in with them on the login screen and shows the screen that follows.
# Environment: BUILD_DIR (default target), MVN_OPTS (extra Maven options, e.g. -o).
set -e
cd "$(dirname "$0")/.."
BUILD="${BUILD_DIR:-$PWD/target}"
OUT="$BUILD/start-app"
MVN="mvn -q -B -ntp ${MVN_OPTS:-} -Dbuild.dir=$BUILD"

$MVN test-compile dependency:build-classpath -Dmdep.includeArtifactIds=gson \
    -Dmdep.outputFile="$BUILD/server-classpath.txt"

mkdir -p "$OUT"
rm -f "$OUT/screen.txt" "$OUT/screen.png" "$OUT/server.log"
java -cp "$BUILD/classes:$(cat "$BUILD/server-classpath.txt")" backend.ReplacementServer 0 "$BUILD/server-data" \
    > "$OUT/server.log" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
URL=
for i in $(seq 100); do
    URL=$(sed -n 's/^\[backend\] listening on \([^,]*\),.*/\1/p' "$OUT/server.log" 2>/dev/null || true)
    [ -n "$URL" ] && break
    sleep 0.1
done
if [ -z "$URL" ]; then
    cat "$OUT/server.log"
    exit 1
fi
echo "Replacement server: $URL (data in $BUILD/server-data, log in $OUT/server.log)"

$MVN surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dserver.url="$URL" \
    -Dapp.out="$OUT" -Dapp.phone="${1:-}" -Dapp.password="${2:-}" -Dapp.country="${3:-+86}" \
    || { echo "The run failed: see $BUILD/surefire-reports/com.wellelio.nutale.StartApp*"; exit 1; }

cat "$OUT/screen.txt"
echo "Screenshot: $OUT/screen.png"
