#!/usr/bin/env bash
# Runs Debian's aapt over src/main/res and the support libraries' AARs: writes R for the app and for each
# library package, the binary resources Robolectric loads, and unpacks the AARs' classes onto the classpath
# (Robolectric's own androidx.test AARs onto the test classpath).
set -euo pipefail
cd "$(dirname "$0")"
target="$1"
gen="$target/generated-sources/r"
rm -rf "$gen" "$target/aar-unpacked"
mkdir -p "$gen" "$target/classes/com/android/tools" "$target/aar-unpacked"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > "$target/test-aars/classes.jar"
  unzip -qo "$target/test-aars/classes.jar" -d "$target/test-classes"
done
rm -f "$target/test-aars/classes.jar"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.bratadex.barfi
PROPS
