#!/bin/sh
# usage: aapt.sh <basedir> <framework-res.apk> [build dir, default target]
# target/aar/*.aar (main) and target/aar-test/*.aar (test) were copied there by dependency:copy-dependencies
set -e
cd "$1"; FW="$2"; B=$(pwd); T=${3:-$B/target}
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools src/main/assets
# unzip an AAR to a dir of the same name, then its classes.jar + libs/*.jar into $2
unaar() { d=${1%.aar}; rm -rf $d; unzip -qo $1 -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done; }
RES=""; PKGS=""
for a in $T/aar/*.aar; do
  unaar $a $T/classes; d=${a%.aar}
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt v1 does not know the <id name=".."/> shorthand
    find $d/res -path '*/values*/*.xml' -exec sed -i -e 's|<id \(name="[^"]*"\)|<item type="id" \1|g' \
      -e 's|</id>|</item>|g' {} +
    RES="$RES -S $d/res"
  fi
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
for a in $T/aar-test/*.aar; do [ -f $a ] && unaar $a $T/test-classes; done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx one.way.beachphotoeditor | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I "$FW" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=one.way.beachphotoeditor
P
