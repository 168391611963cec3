#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources) with the resolved AARs: puts their classes into
# target/classes, links the app's and their resources with Debian's aapt into R classes and a
# resource package, and tells Robolectric where that package and the manifest are.
set -e
t=$PWD/target; res=(); pk=()
rm -rf "$t/aar" "$t/gen"; mkdir -p "$t/aar" "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"
for a in "$@"; do
  d=$t/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -s "$d/R.txt" ] || pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -J "$t/gen" -F "$t/resources.ap_"
javac -nowarn -d "$t/classes" $(find "$t/gen" -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" com.zenvetec.rx777prsszzzhh \
  > "$t/test-classes/com/android/tools/test_config.properties"
