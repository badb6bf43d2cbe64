#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) after it copied the AAR libraries to target/aar-files/main
# and target/aar-files/test. It unpacks them, puts their classes on the class path, makes R for the
# app and every library package with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes/com/android/tools target/generated-sources/r

res_dirs=(-S src/main/res)
packages=()
for kind in main test; do
    classes=target/classes
    [ "$kind" = test ] && classes=target/test-classes
    for aar in target/aar-files/$kind/*.aar; do
        name=$(basename "$aar" .aar)
        [ -d "$out/$name" ] && continue
        unzip -q -o "$aar" -d "$out/$name"
        for jar in "$out/$name"/classes.jar "$out/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ "$kind" = test ] && continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)")
        if [ -d "$out/$name/res" ]; then
            # aapt1 takes neither <id name="x"/> nor a format on an android: attribute.
            find "$out/$name/res" -name '*.xml' -path '*/values*' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
                -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
            res_dirs+=(-S "$out/$name/res")
        fi
    done
done

# aapt1 refuses an @id/x met before the file holding @+id/x: declare every id up front.
mkdir -p "$out/ids/res/values"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$out"/*/res | sort -u | sed 's|@+id/\(.*\)|    <item type="id" name="\1"/>|'
    echo '</resources>'
} > "$out/ids/res/values/ids.xml"
res_dirs+=(-S "$out/ids/res")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.example.jtt_demo
PROPS
