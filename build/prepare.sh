#!/bin/bash
# Build step that Maven runs in generate-sources (see pom.xml):
# puts the classes of each AAR on the class path (Maven itself cannot) and makes R with aapt2
# from the libraries' resources and src/main/res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T
exec 9>$T/.prepare.lock
flock 9
mkdir -p $T/aars $T/flat $T/classes $T/test-classes $T/generated-sources/r

# unpack <aar> <classes dir>: the AAR's classes.jar and libs/*.jar merged into the classes dir
unpack() {
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dir/classes" -x 'META-INF/*' || true
        done
        touch "$dir/.done"
    fi
    [ -d "$dir/classes" ] && cp -r -n "$dir/classes/." "$out/" || true
    echo "$dir"
}

LIBS=()
for aar in $(tr ':' '\n' < $T/aars-main.txt); do LIBS+=("$(unpack "$aar" $T/classes)"); done
MAIN=" $(tr ':' ' ' < $T/aars-main.txt) "
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
    case "$MAIN" in *" $aar "*) ;; *) unpack "$aar" $T/test-classes > /dev/null ;; esac
done
# the libraries that build/jetify.sh converted from the old support library to AndroidX
[ -f $T/jetified/.done ] || bash build/jetify.sh
if [ -d $T/jetified ]; then
    for aar in $T/jetified/*.aar; do [ -f "$aar" ] && LIBS+=("$(unpack "$aar" $T/classes)"); done
fi

# resources: compile each library's res/ once, then the app's, and link them into target/app.ap_
RES=()
for dir in "${LIBS[@]}"; do
    name=$(basename "$dir")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f $T/flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
        RES+=(-R $T/flat/$name.zip)
    fi
done
rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt2 link -I $FRAMEWORK --auto-add-overlay "${RES[@]}" -R $T/flat/app.zip "${ASSETS[@]}" \
    --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r -o $T/app.ap_
APP_R=$T/generated-sources/r/com/zalvolio/sitech/R.java
sed -i 's/public static final class/public static class/' $APP_R

# each library package, and the app's own extra R packages, reads the app's R through an R of its own
write_r() {
    local pkg=$1 types=$2 file
    file=$T/generated-sources/r/${pkg//.//}/R.java
    [ -f "$file" ] && return
    mkdir -p "$(dirname "$file")"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for type in $types; do
            grep -q "public static class $type " $APP_R && echo "    public static class $type extends com.zalvolio.sitech.R.$type {}"
        done
        echo "}"
    } > "$file"
}
ALL_TYPES=$(grep -o 'public static class [a-z]* ' $APP_R | awk '{print $4}' | tr '\n' ' ')
for dir in "${LIBS[@]}"; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != com.zalvolio.sitech ] && write_r "$pkg" "$ALL_TYPES"
done
for pkg in com.zalvolio.im cn.talririx.library.common; do write_r $pkg "$ALL_TYPES"; done
