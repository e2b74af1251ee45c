#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR of the build, transitive and test-scoped ones included, to target/aar/.
# $1: the JDK Maven runs on (${java.home}).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/native"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  # Code: classes.jar (and any libs/*.jar) straight into target/classes, which javac,
  # test-compile and surefire all have on their class path.
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  # Resources: one -S per AAR with a non-empty res/, and an R class in its manifest package.
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt 10 reads <item type="id" name=.../> but not the newer <id name=.../> shorthand.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "com.sz.ndspadf:com.sz.nakamichi_fds:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The R classes are plain constants: compile them here, straight into target/classes.
"$1/bin/javac" --release 17 -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
# Native stand-in that the app loads through JNA: Native.load("ndsp", ...).
gcc -shared -fPIC -O2 -o "$T/native/libndsp.so" stubs/ndsp/ndsp.c -lm -lpthread
