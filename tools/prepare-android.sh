#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars (classes into $1/classes, resources aside),
# runs Debian's aapt over src/main/res and every AAR's res/, and writes Robolectric's test_config.properties.
set -eu
out=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=com.solvelin.appsupport:com.solvelin.ads_admob:com.solvelin.selfadview:com.zalvotec.ads
for a in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$pkgs" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solvelin.arguments
PROPS
