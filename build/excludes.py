#!/usr/bin/env python3
"""Rewrites the compiler exclude list in pom.xml: every main source file not listed in the given
file (one path per line, as ../shared/gaps --closure writes target/gaps/compiling.txt) is left
out of the build. Files named like A.2.java stay out through their own pattern."""
import os, re, sys
root = "src/main/java/"
keep = {l.strip() for l in open(sys.argv[1]) if l.strip().startswith(root)}
out = []
for d, _, names in os.walk(root):
    for n in names:
        p = os.path.join(d, n)
        if n.endswith(".java") and not re.search(r"\.\d+\.java$", n) and p not in keep:
            out.append(p[len(root):])
pom = open("pom.xml").read()
body = "".join("            <exclude>%s</exclude>\n" % p for p in sorted(out))
pom = re.sub(r"(<!-- EXCLUDES -->\n)(.*?)(          </excludes>)", lambda m: m.group(1) + body + m.group(3), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(len(out), "excluded")
