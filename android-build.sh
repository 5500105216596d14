#!/usr/bin/env bash
# The Android part of the build, run by Maven after it has copied the AARs into target/aar:
# unpacks them, puts each AAR's classes on the class path, compiles the resources with aapt into R classes and
# the resources APK, and tells Robolectric where the manifest and that APK are.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/aar-classes $out/generated-sources/r $out/test-classes/com/android/tools $out/assets

res=(-S src/main/res)
packages=com.selvefen.theredshirt
for file in $out/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out/aar-classes
  done
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
    packages+=:$package
    # AndroidX 1.0 holds the support library 28's resources under the same names: R for its
    # packages comes from those.
    [[ $package == androidx.* ]] || res+=(-S "${aar}res")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r --extra-packages "$packages" \
  -F $out/resources.ap_

cat > $out/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_merged_assets=$PWD/$out/assets
android_custom_package=com.selvefen.theredjersey
EOF
