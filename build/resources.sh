#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into <build dir>/aar-files and puts its classes on the class
# path (the test-only androidx.test monitor on the test class path), then makes R.java (the app's and each AAR's package) and the resource apk with aapt, from
# src/main/res and the res folders of the AARs unpacked into <build dir>/aars, and writes the
# config that points Robolectric at them.
set -euo pipefail
out=$1
framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/test-classes/com/android/tools" "$out/classes" "$out/aars"
for file in "$out"/aar-files/*.aar; do
  dir=$out/aars/$(basename "$file" .aar)
  [ -d "$dir" ] && continue
  unzip -qo "$file" -d "$dir"
  case $(basename "$dir") in *monitor*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
done
res=(-S "$top/src/main/res")
pkgs=()
for aar in "$out"/aars/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  res+=(-S "$aar/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# one assets folder: the app's and the AARs' (threetenabp's time-zone data)
rm -rf "$out/assets"
mkdir -p "$out/assets"
for dir in "$top/src/main/assets" "$out"/aars/*/assets; do
  [ -d "$dir" ] && cp -r "$dir/." "$out/assets/"
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$out/assets" \
  -I "$framework" -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.wellelio.nutale
PROPS
