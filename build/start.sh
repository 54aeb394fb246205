#!/usr/bin/env bash
# The README's start command: builds, then runs stubs/.../DeviceHost.kt, which starts the stub server and launches
# MainActivity in Robolectric pointed at it, prints the first screen's text and (x86) saves target/first-screen.png.
# usage: bash build/start.sh [invitation link]   (ACCOUNT=<email> names the Google account the stand-in offers)
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=LEGACY; [ "$(uname -m)" = x86_64 ] && graphics=NATIVE   # the native graphics runtime ships for x86_64 only
mvn -B -q test-compile surefire:test -Dtest=DeviceHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.graphicsMode="$graphics" -Daccount="${ACCOUNT:-alice@example.com}" -Dlink="${1:-}"
