#!/bin/sh
# Makes R and the resource package with Debian's aapt (see README): unpacks each AAR that
# Maven copied to target/aar, puts its classes in target/classes, links the app's resources with
# the libraries' ones, and tells Robolectric where the merged resources are.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES_ARGS=""
PKGS=""
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d $T/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    # Debian's aapt knows the framework of API 29: drop what it can't read.
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] || continue
      sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/g' "$f"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    RES_ARGS="$RES_ARGS -S $dir/res"
    PKGS="$PKGS${PKGS:+:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay ${PKGS:+--extra-packages $PKGS} \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.renvonor.zeroenglish
PROPS
