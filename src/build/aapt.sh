#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes, and target/test-classes for the test-only ones), and links the app's res with
# theirs through Debian's aapt into R.java and target/resources.ap_ for Robolectric.
# Usage: aapt.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/../.."
frameworkRes=$1
target=target
unpacked=$target/aar
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resDirs=()
packages=(tw.com.fenvavik.utilslib)
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    classes=$target/test-classes
    [[ -f $target/aars/main/$name.aar ]] && classes=$target/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes"
    done
    if [[ -d $dir/res ]]; then
        # Forms of aapt2 that Debian's aapt rejects, rewritten in the unpacked copy only.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
            -e 's|(<attr [^>]*name="android:[^"]*")[^>]*format="[^"]*"([^>]*/>)|\1\2|g' \
            -e 's|(<attr )format="[^"]*"([^>]*name="android:[^"]*"[^>]*/>)|\1\2|g' {} +
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
        resDirs+=(-S "$dir/res")
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
        if [[ -s $dir/R.txt ]]; then
            packages+=("$package")
        fi
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resDirs[@]}" \
    -I "$frameworkRes" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.britenia.videoview
EOF
