#!/bin/bash
# Compiles the resource-carrying AARs' res/ and src/main/res with aapt2, links them against
# Debian's framework-res.apk and writes R.java for the app, the SDK and the libraries.
set -e
out="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
work="$out/aapt2"; rm -rf "$work" "$out/generated-sources/r"; mkdir -p "$work" "$out/generated-sources/r"
libs=()
# order matters: a library's res after those it builds on
for a in support-compat coordinatorlayout recyclerview-v7 transition cardview-v7 constraint-layout \
         appcompat-v7 design materialprogressbar/library material-dialogs/core jiecaovideoplayer; do
  aar=$(find "$out/aar/main" -path "*/$a/*" -name '*.aar' | head -1)
  [ -n "$aar" ] || { echo "aapt2.sh: no AAR for $a" >&2; exit 1; }
  name=${a//\//-}
  unzip -q -o "$aar" 'res/*' -d "$work/$name"
  aapt2 compile --dir "$work/$name/res" -o "$work/$name.zip"
  libs+=(-R "$work/$name.zip")
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
# stable-ids.txt: resources the code names by number (android.resource://.../2131230722) keep that id
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$base/src/main/AndroidManifest.xml" "${libs[@]}" -R "$work/app.zip" --auto-add-overlay \
  --extra-packages com.bravolor.sdk:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.transition:android.support.v7.cardview:android.support.constraint:android.support.v7.appcompat:android.support.design:me.zhanghai.android.materialprogressbar:com.afollestad.materialdialogs:fm.jiecao.jcvideoplayer_lib \
  --stable-ids "$base/build/stable-ids.txt" -A "$base/src/main/assets" --java "$out/generated-sources/r" -o "$out/resources.ap_"
