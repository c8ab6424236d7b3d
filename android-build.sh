#!/usr/bin/env bash
# Android build steps Maven has no plugin for (run by maven-antrun-plugin at generate-sources):
# AAR classes onto the class path, R classes and the resource APK from Debian's aapt, the
# properties Robolectric reads to find them, and the native cipher stand-in from stubs/.
# Arguments: target folder, framework-res.apk, java.home.
set -euo pipefail
target=$1 frameworkRes=$2 javaHome=$3
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aar-unpacked
rm -rf "$aars" && mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" \
  "$target/generated-sources/r" "$target/native"

resDirs=() packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
  dir=$aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt knows ids only in their <item type="id"> form.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
    resDirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resDirs[@]}" \
  -A "$base/src/main/assets" -I "$frameworkRes" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.zalrino.android.token
PROPS

gcc -shared -fPIC -O2 -I"$javaHome/include" -I"$javaHome/include/linux" \
  -o "$target/native/libsnbcipher.so" "$base/stubs/snbcipher.c"
