#!/bin/bash
# Unpacks the AAR dependencies and builds the R classes and the resource table with Debian's aapt.
set -e
T=$1
cd "$(dirname "$0")/.."
res=()
# packages whose R class the code imports but the tree lacks; the R classes that are in the tree keep theirs
pkgs=(com.qihoo.mm.camera com.seltarix.lockscreen com.seltarix.blurimage com.prirara.module.ads com.prirara.module.sdk)
for aar in "$T"/aars/*.aar; do
  d="${aar%.aar}"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; fi  # 11: only META-INF inside
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.qihoo.mm.camera
P
