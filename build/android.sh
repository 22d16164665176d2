#!/bin/sh
# Run by the Maven build (generate-sources): unpacks the AARs onto the class path, makes R and
# resources.ap_ with Debian's aapt, builds the native library and writes the settings that
# Robolectric's binary resources read. Arguments: the build directory and the JDK's home.
set -e
target=$1
javahome=$2
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for f in "$aar"/*.aar; do
    name=$(basename "$f" .aar)
    rm -rf "${aar:?}/$name"
    mkdir -p "$aar/$name"
    unzip -qo "$f" -d "$aar/$name"
    case $name in
        androidx.test.*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    if [ -f "$aar/$name/classes.jar" ]; then
        unzip -qo "$aar/$name/classes.jar" -d "$out" -x 'META-INF/*'
    fi
done

res="-S src/main/res"
for lib in com.android.support.appcompat-v7 com.android.support.support-compat \
        com.android.support.coordinatorlayout com.makeramen.roundedimageview; do
    res="$res -S $aar/$lib/res"
done
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml $res --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.makeramen.roundedimageview \
    -I /usr/share/android-framework-res/framework-res.apk $assets -F "$target/resources.ap_"

if [ -d src/main/jni ]; then
    mkdir -p "$target/native"
    gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" src/main/jni/*.c \
        -o "$target/native/libCoBrainLib.so" -lm
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=cn.garlania.android
PROPS
