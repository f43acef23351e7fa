#!/usr/bin/env bash
# Build step that Maven runs (exec-maven-plugin, generate-sources): unpacks the aars that
# copy-dependencies put in target/aars, puts their classes on the class path (target/classes),
# and compiles the app's and their resources with Debian's aapt into the R classes and a
# resources apk, which Robolectric reads through test_config.properties.
set -euo pipefail
target=$1 api=$2
cd "$target"
res=() pkgs=()
for aar in aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p generated-res/values generated-sources/r test-classes/com/android/tools
echo "<resources><string name=\"sounds_api\">$api</string></resources>" > generated-res/values/sounds_api.xml
manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res -S generated-res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.eldemex.kizsesisakasipro\n' \
  "$manifest" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
