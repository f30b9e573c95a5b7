#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $TARGET/aar/<scope>: their classes go into target/classes
# ("main") or target/test-classes ("test"); for "main" their resources and src/main/res are
# compiled and linked by aapt2 into target/resources.ap_, with R for the app's packages and each
# library's, and Robolectric's test_config.properties points at the result.
set -euo pipefail
scope=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$TARGET/aar
if [ "$scope" = test ]; then classes=$TARGET/test-classes; else classes=$TARGET/classes; fi
mkdir -p "$classes" "$aar/unpacked" "$aar/flat"
packages=()
libs=()
for f in "$aar/$scope"/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  if [ "$scope" = test ] && [ -e "$aar/main/$name.aar" ]; then continue; fi
  dir=$aar/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
    # framework-res.apk is API 29, which lacks android:lStar.
    { grep -rl 'name="android:lStar"' "$dir/res" 2>/dev/null || true; } | xargs -r sed -i \
      's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|; s|<attr name="android:lStar" */>|<attr name="android_lStar" format="float"/>|'
  fi
  [ "$scope" = main ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -e "$aar/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$aar/flat/$name.zip"
    libs+=(-R "$aar/flat/$name.zip")
  fi
done
[ "$scope" = main ] || exit 0

rm -f "$aar/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$aar/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}"):$APP_R_PACKAGES
mkdir -p "$TARGET/generated-sources/r"
aapt2 link -I "$FRAMEWORK_RES" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  --stable-ids "$base/tools/stable-ids.txt" \
  --java "$TARGET/generated-sources/r" --extra-packages "$extra" \
  "${libs[@]}" -R "$aar/flat/app.zip" -o "$TARGET/resources.ap_"

config=$TARGET/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solbedor.gongke
PROPS
