#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AARs onto the class paths, make R
# and the resource apk with Debian's aapt, and keep the hand-written Hilt classes as the ones that
# run (kapt reads a copy of the sources without them; its generated twins are dropped after it).
# Called from pom.xml with the step: main, twins or test. Runs in the project root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
HILT_TWINS='*_Factory.java *_HiltModules.java *_HiltModules_*.java'

unpack() { # $1 = folder of .aar files, $2 = classes dir, $3 = unpack dir
    mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        local d="$3/$(basename "$aar" .aar)"
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
        done
    done
}

case "$1" in
main)
    unpack $T/aars/main $T/classes $T/aar
    res_args=(); pkgs=()
    for d in $T/aar/*/; do
        if [ -d "$d/res" ]; then
            # aapt 10 rejects the <id name=> shorthand and knows no android:lStar (API 31).
            find "$d/res" -path '*/values*/*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' \
                -e '/<attr name="android:lStar"\/>/d' {} +
            res_args+=(-S "$d/res")
        fi
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && pkgs+=("$p")
    done
    mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay -I $FRAMEWORK -M src/main/AndroidManifest.xml \
        -J $T/generated-sources/r -F $T/resources.ap_ -S src/main/res "${res_args[@]}" \
        --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
    rm -rf $T/kapt-src; mkdir -p $T/kapt-src
    cp -r src/main/java/. $T/kapt-src/
    for p in $HILT_TWINS; do find $T/kapt-src -name "$p" -delete; done
    ;;
twins)
    for p in $HILT_TWINS; do
        (cd src/main/java && find . -name "$p") | while read -r f; do
            rm -f "$T/generated-sources/kapt/compile/$f"
        done
    done
    # The copy was for kapt alone; the compile reads src/main/java itself.
    rm -rf $T/kapt-src
    ;;
test)
    unpack $T/aars/test $T/test-classes $T/aar-test
    # The stand-ins (package stubs) compile with the tests from a folder that matches their package.
    rm -rf $T/stubs-src; mkdir -p $T/stubs-src/stubs
    cp stubs/*.java $T/stubs-src/stubs/
    mkdir -p $T/test-classes/com/android/tools
    cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dravidex.app
PROPS
    ;;
esac
