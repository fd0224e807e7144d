#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the compile path, and has aapt make R for the app and every library package.
# Usage: build-res.sh <target dir> <framework-res.apk>
set -e
t=$1 fw=$2
res_args=() pkgs=""
for a in "$t"/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$a" .aar)
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs${pkgs:+:}$p"
done
mkdir -p "$t/test-classes/com/android/tools"
for a in "$t"/aar-test/*.aar; do
  d=$t/aar-unpacked/test-$(basename "$a" .aar)
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res_args[@]}" --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# Robolectric reads the linked resources and the manifest from here.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lanbetra.applock_plug_in\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
