#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do.

Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes to target/classes,
or target/test-classes for test-only ones), rewrites their res/ folders into a form Debian's
aapt 1 reads, pins aapt's ids to the committed R.java with a generated values/public.xml, and
links src/main/res with them into target/resources.ap_ and the library R classes in
target/generated-sources/r. Run from the project's root.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = "src/main/AndroidManifest.xml"
APP_R = "src/main/java/com/welbetra/app/R.java"
TEST_ONLY = ("monitor-", "espresso-idling-resource-")  # test-scope AARs


def unpack(aar, name):
    out = os.path.join(TARGET, "aar-unpacked", name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    classes_dir = os.path.join(TARGET, "test-classes" if name.startswith(TEST_ONLY) else "classes")
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if n.endswith((".class", ".kotlin_module"))])
    return out


def manifest_package(unpacked):
    text = open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', text).group(1)


def api_level(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def rewrite_res(unpacked, name, macros):
    src = os.path.join(unpacked, "res")
    dst = os.path.join(TARGET, "aar-res", name)
    if not os.path.isdir(src):
        return None
    shutil.rmtree(dst, ignore_errors=True)
    for folder in os.listdir(src):
        if api_level(folder) >= 30:
            continue
        shutil.copytree(os.path.join(src, folder), os.path.join(dst, folder))
    for path in glob.glob(os.path.join(dst, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
        for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, re.S):
            macros[m.group(1)] = m.group(2).strip()
        text = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', "", text, flags=re.S)
        if 'name="android:lStar"' in text:
            text = text.replace('name="android:lStar"', 'name="android_lStar"')
            text = text.replace("</resources>", '<attr format="float" name="android_lStar"/></resources>', 1)
        text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
        text = text.replace('"@id/', '"@+id/')
        text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
        open(path, "w", encoding="utf-8").write(text)
    return dst if os.path.isdir(dst) else None


def expand_macros(dirs, macros):
    def value(v, depth=0):
        m = re.fullmatch(r"@macro/(\S+)", v)
        return value(macros[m.group(1)], depth + 1) if m and depth < 20 else v
    for d in dirs:
        for path in glob.glob(os.path.join(d, "*", "*.xml")):
            text = open(path, encoding="utf-8").read()
            if "@macro/" in text:
                text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: value(macros[m.group(1)]), text)
                open(path, "w", encoding="utf-8").write(text)


def aapt(res_dirs, packages, gen_dir, apk):
    shutil.rmtree(gen_dir, ignore_errors=True)
    os.makedirs(gen_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-F", apk, "-J", gen_dir, "--extra-packages", ":".join(packages)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")


def r_entries(r_java):
    """(type, name) -> value of each field of an R.java file."""
    entries, kind = {}, None
    for line in open(r_java, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            entries[(kind, m.group(1))] = int(m.group(2), 0)
    return entries


def trim_r(r_java, fields):
    """Keeps only the fields a library's R.txt names, as AGP's library R classes do."""
    out, kind, statement, in_comment = [], None, None, False
    for line in open(r_java, encoding="utf-8"):
        stripped = line.strip()
        if in_comment or stripped.startswith("/*"):
            in_comment = not stripped.endswith("*/")
            continue
        if statement is not None:
            statement.append(line)
        elif stripped.startswith("public static final int"):
            statement = [line]
        else:
            m = re.search(r"static final class (\w+)", line)
            kind = m.group(1) if m else kind
            out.append(line)
            continue
        if stripped.endswith(";"):
            name = re.search(r"(\w+)\s*=", statement[0]).group(1)
            if (kind, name) in fields:
                out.extend(statement)
            statement = None
    open(r_java, "w", encoding="utf-8").writelines(out)


def resource_name(kind, name):
    return name.replace("_", ".") if kind == "style" else name


def main():
    os.makedirs(os.path.join(TARGET, "classes"), exist_ok=True)
    os.makedirs(os.path.join(TARGET, "test-classes"), exist_ok=True)
    macros, lib_res, packages, library_fields = {}, [], [], {}
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        unpacked = unpack(aar, name)
        if name.startswith(TEST_ONLY):
            continue
        res = rewrite_res(unpacked, name, macros)
        if res:
            lib_res.append(res)
        r_txt = os.path.join(unpacked, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt):
            package = manifest_package(unpacked)
            packages.append(package)
            for line in open(r_txt, encoding="utf-8"):
                parts = line.split()
                if len(parts) >= 3:
                    library_fields.setdefault(package, set()).add((parts[1], parts[2]))
    expand_macros(lib_res, macros)

    # First pass: learn which committed names now exist as resources.
    public_dir = os.path.join(TARGET, "public-res", "values")
    shutil.rmtree(os.path.dirname(public_dir), ignore_errors=True)
    scratch = os.path.join(TARGET, "r-scratch")
    aapt(["src/main/res"] + lib_res, packages, scratch, os.path.join(TARGET, "scratch.ap_"))
    existing = r_entries(os.path.join(scratch, "com", "welbetra", "app", "R.java"))
    committed = r_entries(APP_R)
    lines = []
    for (kind, name), value in sorted(committed.items(), key=lambda e: e[1]):
        if (kind, name) in existing:
            if kind == "id":
                lines.append(f'  <item type="id" name="{name}"/>')
            lines.append(f'  <public type="{kind}" name="{resource_name(kind, name)}" id="0x{value:08x}"/>')
    os.makedirs(public_dir)
    with open(os.path.join(public_dir, "public.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(lines) + "\n</resources>\n")

    gen = os.path.join(TARGET, "generated-sources", "r")
    aapt(["src/main/res", os.path.dirname(public_dir)] + lib_res, packages, gen, os.path.join(TARGET, "resources.ap_"))
    linked = r_entries(os.path.join(gen, "com", "welbetra", "app", "R.java"))
    moved = [f"{k}/{n}" for (k, n), v in committed.items() if (k, n) in linked and linked[(k, n)] != v]
    if moved:
        sys.exit(f"android_res: aapt gave other ids than R.java for {moved[:10]}")
    os.remove(os.path.join(gen, "com", "welbetra", "app", "R.java"))  # the committed R.java stays
    for package, fields in library_fields.items():
        trim_r(os.path.join(gen, *package.split("."), "R.java"), fields)
    missing = sorted(f"{k}/{n}" for (k, n) in committed if (k, n) not in existing)
    if missing:
        print(f"android_res: {len(missing)} names of R.java have no resource yet")


if __name__ == "__main__":
    main()
