#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in content server; arguments are the taps to make, in order
# (a view's id name or its shown text, "name:N", "back" or "restart"). Screens are printed and drawn to
# target/screens/. Arguments starting with -D are passed on as settings (e.g. -Dstandin.ads=true: config with ads).
cd "$(dirname "$0")/.."
props=(); taps=()
for a in "$@"; do case $a in -D*) props+=("$a");; *) taps+=("$a");; esac; done
IFS=,
mvn -B -q -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "${props[@]}" "-Dtaps=${taps[*]}"
