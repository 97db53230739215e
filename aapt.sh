#!/bin/sh
# Turns the AARs that maven-dependency-plugin copied to target/aar into what javac and Robolectric need:
#  - every AAR's classes.jar (and libs/*.jar) unpacked into target/classes (so they are on the compile and test class path)
#  - R.java for the app package and for every AAR package that has resources (target/generated-sources/r)
#  - target/resources.ap_ (app res + all AAR res, linked against framework-res.apk) and
#    target/test-classes/com/android/tools/test_config.properties pointing Robolectric at it.
set -eu
APP_PKG=$1                      # e.g. dormeLix.ShoppingList
T=$(pwd)/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=""; P=""
for aar in "$T"/aar/*.aar; do
  d="${aar%.aar}"
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S -I "$FRAMEWORK" \
  --custom-package "$APP_PKG" --extra-packages "${P#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
