#!/usr/bin/env python3
"""Android build steps that plain Maven lacks, run by the pom in generate-sources:
1. every AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
2. the AARs' res folders rewritten so that Debian's aapt (API 29 framework) reads them;
3. aapt: R.java for the app, globallibs and every library package, and the resource apk (with the AARs' assets);
4. Robolectric's test_config.properties, and OpenCV's desktop native library for this machine."""
import glob, io, os, platform, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")
APK = os.path.join(T, "resources.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SKIP = re.compile(r"^META-INF/.*\.(SF|RSA|DSA|MF)$|module-info\.class$")


def extract_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if not name.endswith("/") and not SKIP.search(name):
                jar.extract(name, dest)


def extract_aars(folder, dest):
    stamp = os.path.join(dest, ".aars-" + os.path.basename(folder))
    aars = sorted(glob.glob(os.path.join(folder, "*.aar")))
    if os.path.exists(stamp) and open(stamp).read() == "\n".join(aars):
        return
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    extract_jar(z.read(name), dest)
    with open(stamp, "w") as f:
        f.write("\n".join(aars))


def inline_macros(files):
    macros = {}
    for text in files.values():
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
    for path, text in files.items():
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        for _ in range(3):  # macros may name other macros
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
        files[path] = text


def fix_styleable(block):
    block = block.replace('name="android:lStar"', 'name="android_lStar" format="float"')
    seen, out = set(), []
    for line in block.split("\n"):
        m = re.search(r'<attr\b[^>]*\bname="([^"]+)"', line)
        if m and m.group(1) in seen and "/>" in line:
            continue
        if m:
            seen.add(m.group(1))
            if m.group(1).startswith("android:"):
                line = re.sub(r'\s+format="[^"]*"', "", line)
        out.append(line)
    return "\n".join(out)


def rewrite_res(src, dest):
    files = {}
    for path in glob.glob(os.path.join(src, "**", "*"), recursive=True):
        rel = os.path.relpath(path, src)
        folder = rel.split(os.sep)[0]
        m = re.search(r"-v(\d+)(-|$)", folder)
        if os.path.isdir(path) or (m and int(m.group(1)) >= 30):
            continue
        out = os.path.join(dest, rel)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if path.endswith(".xml"):
            files[out] = open(path, encoding="utf-8").read()
        else:
            shutil.copy(path, out)
    inline_macros(files)
    for out, text in files.items():
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        text = re.sub(r"<declare-styleable.*?</declare-styleable>", lambda m: fix_styleable(m.group(0)),
                      text, flags=re.S)
        if "/layout" in out:
            text = text.replace('"@id/', '"@+id/')
        with open(out, "w", encoding="utf-8") as f:
            f.write(text)


def library_res():
    """Rewritten res folders of the main AARs, and the packages of their manifests."""
    dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in names else ""
            pkg = re.search(r'package="([^"]+)"', manifest)
            if not any(n.startswith("res/") and not n.endswith("/") for n in names):
                continue
            base = os.path.join(T, "aar-res", os.path.basename(aar)[:-4])
            shutil.rmtree(base, ignore_errors=True)
            z.extractall(base, [n for n in names if n.startswith("res/")])
        rewrite_res(os.path.join(base, "res"), base + "-fixed")
        dirs.append(base + "-fixed")
        if pkg:
            packages.append(pkg.group(1))
    return dirs, packages


def library_assets():
    """The main AARs' assets folders, which Gradle would merge into the app's assets."""
    dirs = []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        with zipfile.ZipFile(aar) as z:
            names = [n for n in z.namelist() if n.startswith("assets/") and not n.endswith("/")]
            if names:
                base = os.path.join(T, "aar-assets", os.path.basename(aar)[:-4])
                z.extractall(base, names)
                dirs.append(os.path.join(base, "assets"))
    return dirs


def newest(*paths):
    times = [os.path.getmtime(p) for top in paths if os.path.exists(top)
             for p in [top] + glob.glob(os.path.join(top, "**", "*"), recursive=True)]
    return max(times)


def aapt():
    gen = os.path.join(T, "generated-sources", "r")
    if os.path.exists(APK) and os.path.getmtime(APK) > newest(MANIFEST, RES, ASSETS, os.path.join(T, "aars"), __file__):
        return
    dirs, packages = library_res()
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", MANIFEST, "-S", RES]
    for d in dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    for d in library_assets():
        cmd += ["-A", d]
    extra = ":".join(["com.priratra.globallibs"] + sorted(set(packages)))
    cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", extra, "-F", APK]
    subprocess.run(cmd, check=True)


def robolectric_config():
    folder = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n"
                "android_custom_package=com.velritec.scanner\n")


def opencv_native():
    arch = "ARMv8" if platform.machine() in ("aarch64", "arm64") else "x86_64"
    out = os.path.join(T, "native", "libopencv_java4.so")
    if os.path.exists(out):
        return
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with zipfile.ZipFile(glob.glob(os.path.join(T, "natives-jar", "opencv-*.jar"))[0]) as z:
        name = next(n for n in z.namelist() if f"/linux/{arch}/" in n and n.endswith(".so"))
        with open(out, "wb") as f:
            f.write(z.read(name))


if __name__ == "__main__":
    extract_aars(os.path.join(T, "aars"), os.path.join(T, "classes"))
    extract_aars(os.path.join(T, "test-aars"), os.path.join(T, "test-classes"))
    aapt()
    robolectric_config()
    opencv_native()
