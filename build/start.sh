#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in content server; arguments are the steps to take, in order
# (a view's id name or its shown text, "name:N", "name=text", "=text", "back", "wait:N", "home", "launch",
# "restart", "-" for steps from standard input). Screens are printed and drawn to target/screens/.
# Arguments starting with -D are passed on as settings (e.g. -Dstandin.ads=true: config with ads).
# The start runs in a JVM of its own (not Maven's test fork), so when the app ends its process the run ends there.
cd "$(dirname "$0")/.."
props=(); taps=()
for a in "$@"; do case $a in -D*) props+=("$a");; *) taps+=("$a");; esac; done
mvn -B -q -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath || exit 1
IFS=$'\n'
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=stubs/hosts -Xmx4g "${props[@]}" "-Dtaps=${taps[*]}" \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath):target/aars/monitor/classes.jar" \
  org.junit.runner.JUnitCore com.melnodex.duoduocartoon.AppStart
