#!/usr/bin/env python3
"""Finds the source files that do not compile yet and lists them in pom.xml's compiler excludes.

Run from the project's root after `mvn -q generate-sources` (it needs target/aar-classes and the R
sources). It compiles every file of src/main/java and stubs/ with javac, leaves out each file that has
an error, and repeats until the rest compiles; each excluded file is written with its first error.
Entries between the MANUAL markers (copies kept out on purpose) are kept as they are.
"""
import os
import re
import subprocess
import sys
import tempfile

POM = "pom.xml"
BEGIN, END = "<!-- EXCLUDES-BEGIN", "<!-- EXCLUDES-END -->"
ERR = re.compile(r"^(.*\.java):(\d+): error: (.*)$")


def classpath():
    out = "target/cp-compile.txt"
    subprocess.run(["mvn", "-q", "dependency:build-classpath", "-DincludeScope=compile",
                    "-Dmdep.outputFile=" + out], check=True, stdout=subprocess.DEVNULL)
    jars = [p for p in open(out).read().strip().split(":") if p.endswith(".jar")]
    return ":".join(jars + ["target/aar-classes"])


def sources(root):
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith(".java"):
                yield os.path.join(d, f)


def manual_excludes(pom):
    return set(re.findall(r"<exclude>([^<]*)</exclude><!-- kept out:", pom))


def rel(path):
    for root in ("src/main/java/", "stubs/"):
        if path.startswith(root):
            return path[len(root):]
    return None


def main():
    cp = classpath()
    pom = open(POM).read()
    manual = manual_excludes(pom)
    files = [f for f in list(sources("src/main/java")) + list(sources("stubs")) if rel(f) not in manual]
    gen = list(sources("target/generated-sources/r"))
    excluded = {}
    out = tempfile.mkdtemp()
    while True:
        argfile = os.path.join(out, "files.txt")
        with open(argfile, "w") as f:
            f.write("\n".join(files + gen))
        r = subprocess.run(["javac", "-d", out, "-cp", cp, "-nowarn", "-proc:none", "-encoding", "UTF-8",
                            "-Xmaxerrs", "1000000", "-implicit:none", "@" + argfile],
                           capture_output=True, text=True)
        bad = {}
        last = None
        for line in r.stderr.splitlines():
            m = ERR.match(line)
            if m:
                last = m.group(1) if m.group(1) not in bad else None
                if last:
                    bad[last] = m.group(3)
            elif last and line.strip().startswith("symbol:"):
                bad[last] += ": " + line.split(":", 1)[1].strip()
                last = None
        print(f"{len(files)} files, {len(bad)} with errors", file=sys.stderr)
        if r.returncode == 0 or not bad:
            if r.returncode != 0:
                print(r.stderr[-3000:], file=sys.stderr)
            break
        excluded.update(bad)
        files = [f for f in files if f not in bad]
    lines = []
    for path in sorted(excluded):
        name = rel(path)
        if name is None:
            continue
        why = excluded[path].replace("--", "-").replace("<", "(").replace(">", ")")[:150]
        lines.append(f"                        <exclude>{name}</exclude><!-- {why} -->")
    start = pom.index(BEGIN)
    start = pom.index("\n", start) + 1
    keep = [l for l in pom[start:pom.index(END)].splitlines(True) if "<!-- kept out:" in l]
    end = pom.rindex("\n", 0, pom.index(END)) + 1
    pom = pom[:start] + "".join(keep) + "".join(l + "\n" for l in lines) + pom[end:]
    open(POM, "w").write(pom)
    print(f"{len(lines)} files excluded, {len(files)} compile", file=sys.stderr)


if __name__ == "__main__":
    main()
