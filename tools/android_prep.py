#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin).

1. Puts the classes of every AAR dependency on the class path: classes.jar (and libs/*.jar) of the
   runtime AARs go into target/classes, those of test-only AARs into target/test-classes.
2. Unpacks the AARs' res/ and mends what Debian's aapt 1 cannot read (<id> tags, attrs that the
   Android 10 framework lacks).
3. Runs aapt: R.java for the app, the AAR packages and the extra packages below, and the resource
   apk that Robolectric loads.
4. Builds the JNI stand-in libraries of stubs/jni with gcc into target/jni.
5. Writes Robolectric's test_config.properties.
Usage: android_prep.py <basedir> <targetdir>
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Packages of this project whose code writes R.x.y; they share the app's resource table.
EXTRA_PACKAGES = [
    'com.torviria.widget.sheet', 'com.torviria.widget.listitem', 'com.torviria.widget.button',
    'com.torviria.widget.recyclerview',
]


def read_paths(path):
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith('.aar')]


def aar_name(path):
    return os.path.basename(path)[:-4]


def extract_jars(aar, dest):
    os.makedirs(dest, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            data = z.read(name)
            tmp = os.path.join(dest, '.tmp.jar')
            open(tmp, 'wb').write(data)
            with zipfile.ZipFile(tmp) as j:
                for entry in j.namelist():
                    if entry.startswith('META-INF') or entry.endswith('/'):
                        continue
                    out = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    open(out, 'wb').write(j.read(entry))
            os.remove(tmp)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x0101\w+ android:attr/(\w+)', out))


def unpack_res(aar, dest, known_attrs, stand_in_attrs):
    """Unpacks res/ of one AAR into dest; returns (res dir or None, manifest package)."""
    package = None
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'AndroidManifest.xml' in names:
            m = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8', 'replace'))
            package = m.group(1) if m else None
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        if not res:
            return None, package
        for n in res:
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if n.startswith('res/values') and n.endswith('.xml'):
                data = mend_values(data.decode('utf-8'), known_attrs, stand_in_attrs).encode('utf-8')
            elif n.endswith('.xml'):
                data = drop_unknown_android_attrs(data.decode('utf-8'), known_attrs).encode('utf-8')
            open(out, 'wb').write(data)
    return os.path.join(dest, 'res'), package


def drop_unknown_android_attrs(text, known):
    return re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known else '', text)


def mend_values(text, known, stand_in_attrs):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable_attr(m):
        name = m.group(1)
        if name in known:
            return m.group(0)
        stand_in_attrs.add('android_' + name)
        return '<attr name="android_%s"/>' % name
    text = re.sub(r'<attr\s+name="android:(\w+)"\s*/>', styleable_attr, text)
    text = re.sub(r'\s*<item\s+name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    return drop_unknown_android_attrs(text, known)


def build_jni(base, target):
    src = os.path.join(base, 'stubs', 'jni')
    if not os.path.isdir(src):
        return
    java_home = os.environ.get('JAVA_HOME') or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which('javac'))))
    inc = os.path.join(java_home, 'include')
    out_dir = os.path.join(target, 'jni')
    os.makedirs(out_dir, exist_ok=True)
    for lib in sorted(os.listdir(src)):
        sources = [os.path.join(src, lib, f) for f in sorted(os.listdir(os.path.join(src, lib))) if f.endswith('.c')] \
            if os.path.isdir(os.path.join(src, lib)) else []
        if not sources:
            continue
        subprocess.run(['gcc', '-shared', '-fPIC', '-O2', '-I', inc, '-I', os.path.join(inc, 'linux'),
                        '-o', os.path.join(out_dir, 'lib%s.so' % lib)] + sources, check=True)


def main():
    base, target = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
    main_aars = read_paths(os.path.join(target, 'aar-main.txt'))
    all_aars = read_paths(os.path.join(target, 'aar-all.txt'))
    test_aars = [a for a in all_aars if a not in main_aars]
    classes, test_classes = os.path.join(target, 'classes'), os.path.join(target, 'test-classes')

    stamp_file = os.path.join(target, 'aar-stamp.txt')
    stamp = hashlib.sha1('\n'.join(main_aars + ['--'] + test_aars).encode()).hexdigest()
    if not os.path.exists(stamp_file) or open(stamp_file).read() != stamp:
        for d in (classes, test_classes, os.path.join(target, 'aar')):
            shutil.rmtree(d, ignore_errors=True)
        for aar in main_aars:
            extract_jars(aar, classes)
        for aar in test_aars:
            extract_jars(aar, test_classes)
        known = framework_attrs()
        stand_ins = set()
        res_dirs, packages = [], []
        for aar in main_aars:
            res, pkg = unpack_res(aar, os.path.join(target, 'aar', aar_name(aar)), known, stand_ins)
            if res:
                res_dirs.append(res)
                if pkg:
                    packages.append(pkg)
        stand_in_res = os.path.join(target, 'aar', '_stand_ins', 'res', 'values')
        os.makedirs(stand_in_res, exist_ok=True)
        with open(os.path.join(stand_in_res, 'attrs.xml'), 'w') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            for a in sorted(stand_ins):
                f.write('  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' % a)
            f.write('</resources>\n')
        res_dirs.append(os.path.dirname(stand_in_res))
        with open(os.path.join(target, 'aar-res.txt'), 'w') as f:
            f.write('\n'.join(res_dirs) + '\n' + '--\n' + '\n'.join(packages) + '\n')
        open(stamp_file, 'w').write(stamp)

    res_dirs, packages = open(os.path.join(target, 'aar-res.txt')).read().split('--\n')
    res_dirs, packages = res_dirs.split(), packages.split()

    gen = os.path.join(target, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages + EXTRA_PACKAGES)]
    subprocess.run(cmd, check=True)

    build_jni(base, target)

    cfg_dir = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_merged_resources=%s\n' % os.path.join(base, 'src', 'main', 'res'))
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=com.vivo.jalsavel\n')


if __name__ == '__main__':
    main()
