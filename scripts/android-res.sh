#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the classes of the AAR libraries on the
# class path, links the app's and the libraries' resources with Debian's aapt2 and writes R.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="${1:-$root/target}"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/aapt" "$t/generated-sources/r"
zips=() pkgs=()
for aar in "$t"/aars/*.aar "$t"/aars-test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    dest="$t/classes"
    case "$aar" in */aars-test/*) [ -e "$t/aars/$name.aar" ] || dest="$t/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
  fi
  case "$aar" in */aars-test/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -e "$t/aapt/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$t/aapt/$name.zip"
    zips+=(-R "$t/aapt/$name.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$t/aapt/app.zip"
aapt2 compile --dir "$root/src/main/res" -o "$t/aapt/app.zip"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt2 link -I "$fw" --manifest "$root/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${zips[@]}" -R "$t/aapt/app.zip" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --java "$t/generated-sources/r" -o "$t/resources.ap_"
