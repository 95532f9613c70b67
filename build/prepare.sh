#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars (classes onto both class paths) and runs Debian's aapt
# to make R for the app and the libraries that read their own R, plus the resources apk Robolectric loads.
set -euo pipefail
t=target
mkdir -p $t/classes $t/generated-sources/r
res=()
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -q -o "$aar" -d "$d"; fi
  [ "$(basename "$d")" != monitor ] && [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
pkgs=androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.recyclerview:androidx.coordinatorlayout:androidx.constraintlayout.widget:androidx.cardview:androidx.transition:androidx.viewpager2:com.google.android.material:com.bumptech.glide:com.ashokvarma.bottomnavigation:com.melnodex.lib:com.chad.library
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) --auto-add-overlay --extra-packages $pkgs \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
