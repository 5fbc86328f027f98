#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and links the Android resources.
# Run by Maven in generate-sources, after the AARs are copied to target/aars/{main,all}.
# Makes R.java for the app and each library package (target/generated-sources/r)
# and the resource table Robolectric loads (target/resources.ap_), with src/main/assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r

unpack() { # aar, classes dir
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar)
  tmp=$T/aar-res/$name
  rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -qo "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$out"
  for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  return 0
}

RES_ARGS=()
PACKAGES=()
for aar in $T/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" $T/classes
  dir=$T/aar-res/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aars/all/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  unpack "$aar" $T/test-classes
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]:-}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r ${EXTRA:+--extra-packages $EXTRA} \
  -F $T/resources.ap_
