#!/usr/bin/env bash
# Unpacks the support AARs (classes.jar into target/classes, or target/test-aar-classes for test-scope ones)
# and runs Debian's aapt to make R for the app and for each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/aar-res"
resdirs=(-S res)
pkgs=()
for aar in "$T"/aars/*/*.aar; do
  [ -e "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-aar-classes"
  if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ "$scope" != test ]; then
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "com.dortelix:org.lucasr.twowayview:${pkgs[*]:-}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${resdirs[@]}" -A assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
