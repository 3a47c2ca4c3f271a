#!/bin/bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied the libraries to target/libs/{main,test}.
# 1. Explodes every jar, and every AAR's classes.jar and libs/*.jar, into target/classes (main) or
#    target/test-classes (test), where kotlinc, javac and surefire all see them.
# 2. Links app + library resources with aapt into a resource apk, and compiles the R classes of every package.
# 3. Writes the test_config.properties that tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
explode() {  # jar -> dir; META-INF/services files are appended, not overwritten
  unzip -qo "$1" -d "$2" -x 'META-INF/*' '*module-info.class' 2>/dev/null || [ $? = 11 ]  # 11: an -x pattern matched nothing
  unzip -qo "$1" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
  for s in $(unzip -Z1 "$1" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
    mkdir -p "$2/${s%/*}"; unzip -p "$1" "$s" >> "$2/$s"; echo >> "$2/$s"
  done
}
res=(); pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out" "$T/aars"; rm -rf "$out/META-INF/services"
  for f in "$T"/libs/$scope/*; do
    case $f in
      *.jar) explode "$f" "$out" ;;
      *.aar) d=$T/aars/$(basename "$f" .aar); rm -rf "$d"; unzip -qo "$f" -d "$d"
             for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && explode "$j" "$out"; done
             [ -d "$d/res" ] && res+=(-S "$d/res")
             pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")") ;;
    esac
  done
done
# aapt (Android 10) knows neither the <id> tag nor attributes newer than API 29 (android:lStar)
find "$T"/aars/*/res -name '*.xml' -path '*/values*' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[^>]*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"/d' {} +
rm -rf "$T/r"; mkdir -p "$T/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ralnevel.personeros
PROPS
