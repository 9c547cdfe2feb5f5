#!/usr/bin/env bash
# Starts the Yahoo finance stand-in, then runs the app in its host, Robolectric: LauncherActivity,
# the consent dialog (agree), MainActivity with the seeded USD/CNY star refreshed from the stand-in.
# Prints what the main screen shows. Needs what .ci/run installs (JDK, Maven, aapt, android-framework-res).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8765}
java stubs/yahoo/YahooFinanceStub.java "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT
for _ in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.5; done
mvn -B test -Dtest=LauncherActivityTest#launchAgreeAndShowMainScreen -Dsurefire.failIfNoSpecifiedTests=false \
  -Dyahoo.base.url="http://127.0.0.1:$PORT/"
