#!/usr/bin/env bash
# Starts the app in Robolectric as a phone does (application class, then the launcher activity),
# saves target/screenshot.png and prints the texts on screen. Run scripts/test.sh once before.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 \
  | grep -v -e '^\[Robolectric\]' -e 'Matching wrappers' -e '^Invalid ID' -e 'JSONException' -e '^\s*at ' -e '^\[0m'
