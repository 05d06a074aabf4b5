#!/usr/bin/env python3
"""Rewrites the compiler exclude lists in pom.xml. Every main source file not listed in the given
file (one path per line, as ../shared/gaps --closure writes target/gaps/compiling.txt) is left out
of the build; files named like A.2.java stay out through their own pattern. With --tests, every
test file that does not compile against those classes is left out of the test build as well."""
import os, re, subprocess, sys
root = "src/main/java/"
keep = {l.strip() for l in open(sys.argv[1]) if l.strip().startswith(root)}
out = []
for d, _, names in os.walk(root):
    for n in names:
        p = os.path.join(d, n)
        if n.endswith(".java") and not re.search(r"\.\d+\.java$", n) and p not in keep:
            out.append(p[len(root):])

def write(tag, items, indent="            "):
    pom = open("pom.xml").read()
    body = "".join("%s<%s>%s</%s>\n" % (indent, tag, p, tag) for p in sorted(items))
    pom = re.sub(r"(<!-- %sS -->\n)(.*?)(          </%ss>)" % (tag.upper(), tag),
                 lambda m: m.group(1) + body + m.group(3), pom, flags=re.S)
    open("pom.xml", "w").write(pom)

write("exclude", out)
print(len(out), "excluded")
if "--tests" in sys.argv:
    tests = set()
    write("testExclude", tests)
    for _ in range(5):
        r = subprocess.run(["mvn", "-o", "-q", "-B", "test-compile"], capture_output=True, text=True)
        bad = set(re.findall(r"src/test/java/(\S+?\.java)", r.stdout + r.stderr))
        if r.returncode == 0 or not bad - tests:
            break
        tests |= bad
        write("testExclude", tests)
    print(len(tests), "test files excluded")
