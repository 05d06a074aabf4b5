#!/usr/bin/env bash
# Builds the JNI libraries from src/main/c into target/native with gcc, the JDK's JNI headers and
# (for cryptohelper-openssl) Debian's OpenSSL (libssl-dev).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native
mkdir -p "$out"
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
cflags=(-shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
build() { # name sources... [-- libs...]
  local name=$1; shift
  local src=() libs=()
  while [ $# -gt 0 ] && [ "$1" != "--" ]; do src+=("src/main/c/$1"); shift; done
  [ $# -gt 0 ] && shift && libs=("$@")
  local so="$out/lib$name.so"
  local newer=0
  for s in "${src[@]}"; do [ "$s" -nt "$so" ] && newer=1; done
  [ -f "$so" ] && [ $newer = 0 ] && return 0
  gcc "${cflags[@]}" -o "$so" "${src[@]}" "${libs[@]}"
}
build vpnhelper vpnhelper.c
build mobo_prochelper_v2 prochelper.c
build frida-detector frida_detector.c -- -lpthread
build cryptohelper-openssl cryptohelper_openssl.c -- -lssl -lcrypto
