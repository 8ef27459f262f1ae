#!/bin/bash
# Build step run by the pom (antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aar, compiles the app's resources with Debian's aapt (app res first, then each AAR's),
# which writes R for the app and for each library package, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
for aar in target/aar/*/*/*.aar; do
    (cd "$(dirname "$aar")" && jar xf "$(basename "$aar")")
done
res=()
packages=()
for dir in target/aar/main/*; do
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # androidx.cardview.R is the project's own (src/main/java), with its own ids.
        if [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
    fi
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.fs.statusdownloader.statussaver
PROPERTIES
