#!/bin/bash
# Build step (pom.xml runs it in generate-sources, prepare.sh when target/jetified is missing):
# converts the served libraries still built on the old android.support library to AndroidX with
# jetifier (classes and resources) into target/jetified/*.aar, which prepare.sh then unpacks.
# Inputs, written by Maven in initialize: target/jetify-in/ (the original AARs and jars) and
# target/jetifier-cp.txt (jetifier-processor's class path).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
[ -f $T/jetified/.done ] && exit 0
if [ ! -s $T/jetifier-cp.txt ] || ! ls $T/jetify-in/*.* > /dev/null 2>&1; then
    echo "jetify: target/jetify-in or target/jetifier-cp.txt missing (written by Maven's initialize phase); skipped"
    exit 0
fi
rm -rf $T/jetified $T/jetify-tmp
mkdir -p $T/jetified $T/jetify-tmp
ARGS=()
for f in $T/jetify-in/*.aar; do [ -f "$f" ] && ARGS+=("$f" "$T/jetified/$(basename "$f")"); done
for f in $T/jetify-in/*.jar; do [ -f "$f" ] && ARGS+=("$f" "$T/jetify-tmp/$(basename "$f")"); done
java -cp "$(cat $T/jetifier-cp.txt)" build/Jetify.java "${ARGS[@]}"
# a plain jar becomes an AAR holding only classes.jar, so prepare.sh unpacks it like the others
for f in $T/jetify-tmp/*.jar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .jar)
    mkdir -p "$T/jetify-tmp/$name"
    cp "$f" "$T/jetify-tmp/$name/classes.jar"
    (cd "$T/jetify-tmp/$name" && zip -q "../../jetified/$name.aar" classes.jar)
done
touch $T/jetified/.done
