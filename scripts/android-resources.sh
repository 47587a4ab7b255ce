#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path,
# and runs aapt 1 once to make every R class and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p $t/classes $t/aar-classes $t/test-libs $t/aar-unpacked $t/generated-sources/r $t/test-classes/com/android/tools
res_args=()
pkgs=()

unpack() {  # $1 aar, $2 where its classes go
    local aar=$1 dest=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' > /dev/null
        for lib in "$dir"/libs/*.jar; do
            [ -f "$lib" ] && unzip -qo "$lib" -d "$dest" -x 'META-INF/*' > /dev/null
        done
        if [ -d "$dir/res" ]; then
            # aapt 1 does not read some newer forms: rewrite them
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ "$dest" = "$t/aar-classes" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in $t/aar/main/*.aar; do unpack "$aar" $t/aar-classes; done
cp -r $t/aar-classes/. $t/classes/
for aar in $t/aar/test/*.aar; do
    [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-libs
done

# R packages that the app's own code imports besides the manifest's package
pkgs+=(com.hihonor.detectrepair.detectionengine com.hihonor.diagnosis.pluginsdk
       com.hihonor.hwdetectrepair.commonlibrary com.hihonor.hwdetectrepair.commonbase
       com.hihonor.hwdetectrepair.fielddiagnosis com.hihonor.hwdetectrepair.remotediagnosis
       com.hihonor.hwdetectrepair.smartnotify com.hihonor.remoterepair
       com.hihonor.uikit.hwadvancednumberpicker com.hihonor.uikit.hwdateandtimepicker
       com.huawei.environment huawei.widget.hwfloatingactionbutton)
extra=$(IFS=:; echo "${pkgs[*]}")

mkdir -p src/main/res src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
# the first commit holds com.hihonor.hwdetectrepair.Manifest itself
find $t/generated-sources/r -name Manifest.java -delete

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
PROPS
