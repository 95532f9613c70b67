#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in content server; arguments are the taps to make, in order
# (a view's id name or its shown text, or "back"). Screens are printed and drawn to target/screens/.
cd "$(dirname "$0")/.."
IFS=,; taps="$*"
mvn -B -q -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "-Dtaps=$taps"
