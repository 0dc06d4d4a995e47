#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the support library's AARs onto the class paths, makes R
# and the resources file with Debian's aapt, and builds the native stand-in of stubs/native.
# Arguments: the build directory and the JDK's home.
set -euo pipefail
target=$1
jdk=$2
mkdir -p "$target/classes" "$target/test-libs" "$target/generated-sources/r" "$target/native" "$target/tmp"
res=()
packages=()
# appcompat's resources come first after the app's.
for aar in "$target"/aar/com.android.support.appcompat-v7-*.aar $(ls "$target"/aar/*.aar | grep -v appcompat-v7); do
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    classes=$target/classes
    case $(basename "$aar") in androidx.test.*) classes=$target/test-libs ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libnativefunctions.so" stubs/native/nativefunctions.c
