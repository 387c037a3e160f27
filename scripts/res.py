#!/usr/bin/env python3
# Resource step of the Maven build (run by exec-maven-plugin at generate-sources).
# 1. Copies the res/ of every unzipped AAR to target/aapt-res/<name>, rewritten so that
#    Debian aapt (v1, framework API 29) accepts it.
# 2. Runs aapt: R.java for the app and the AAR packages, and target/resources.ap_ (with the app's assets).
# 3. Re-adds to the generated styleables the android attrs newer than API 29 (e.g. lStar).
# 4. Writes com/android/tools/test_config.properties for Robolectric.
# 5. Writes com.norritro.vpn.BuildConfig from the --field arguments.
# 6. Writes target/generated-res: the values the Gradle plugins would generate (google-services
#    from the --google-value arguments, and the Crashlytics mapping file id, new for each new file).
import argparse
import glob
import os
import re
import shutil
import subprocess
import sys
import uuid

p = argparse.ArgumentParser()
p.add_argument('--build-dir', required=True)
p.add_argument('--aar-dir', required=True)
p.add_argument('--res', required=True)
p.add_argument('--manifest', required=True)
p.add_argument('--assets', required=True, help='assets folder, packed with the resources (context.assets)')
p.add_argument('--package', required=True)
p.add_argument('--framework-res', required=True)
p.add_argument('--android-all', required=True)
p.add_argument('--gen-dir', required=True)
p.add_argument('--test-classes', required=True)
p.add_argument('--field', action='append', default=[],
               help='BuildConfig field: "<type> <NAME>=<value>"')
p.add_argument('--google-value', action='append', default=[],
               help='google-services string resource: "<name>=<value>"')
a = p.parse_args()

build = os.path.abspath(a.build_dir)
gen = os.path.abspath(a.gen_dir)
res_out = os.path.join(build, 'aapt-res')
ap = os.path.join(build, 'resources.ap_')
os.makedirs(build, exist_ok=True)


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


# ---- attribute tables -------------------------------------------------------------
def framework_attrs():
    cache = os.path.join(build, 'framework-attrs.txt')
    if not os.path.exists(cache):
        out = subprocess.run(['aapt', 'dump', 'resources', a.framework_res],
                             check=True, capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+):', out)))
        write(cache, '\n'.join(names) + '\n')
    return set(read(cache).split())


def sdk_attrs():
    """name -> id of android.R.attr in the android-all jar Robolectric runs on."""
    cache = os.path.join(build, 'sdk-attrs.txt')
    if not os.path.exists(cache):
        out = subprocess.run(['javap', '-constants', '-cp', a.android_all, 'android.R$attr'],
                             check=True, capture_output=True, text=True).stdout
        pairs = re.findall(r'public static final int (\w+) = (-?\d+);', out)
        write(cache, ''.join('%s %s\n' % kv for kv in pairs))
    return dict((k, int(v)) for k, v in (l.split() for l in read(cache).splitlines() if l))


FW = framework_attrs()

# ---- AAR res rewrite ----------------------------------------------------------------
VQ = re.compile(r'-v(\d+)(?=-|$)')
ANDROID_XML_ATTR = re.compile(r'\s+android:(\w+)\s*=\s*("[^"]*"|\'[^\']*\')')
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*?\bname="([^"]+)"[^>/]*>)(.*?)(</declare-styleable>)', re.S)
ATTR_EL = re.compile(r'<attr\b[^>]*?/>|<attr\b[^>]*>.*?</attr>', re.S)
STYLE_ITEM = re.compile(r'[ \t]*<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)[ \t]*\n?', re.S)
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
ID_EL = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')
PERCENT_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>(\s*-?[\d.]+%p?\s*)</dimen>')

dropped = {}   # styleable -> set of android attrs dropped (re-added to R.java later)


def rewrite_values(text, macros):
    # 2. shorthand <id name=".."/>
    text = ID_EL.sub(r'<item type="id" name="\1"/>', text)
    # 3. macros: delete the definitions, inline the references
    text = MACRO.sub('', text)
    if macros:
        text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)

    # 4. + 5. styleables
    def styleable(m):
        head, name, body, tail = m.groups()
        seen = set()

        def attr(am):
            el = am.group(0)
            an = re.search(r'name="([^"]+)"', el).group(1)
            if an in seen:
                return ''
            seen.add(an)
            if an.startswith('android:'):
                if an[8:] not in FW:
                    dropped.setdefault(name, set()).add(an[8:])
                    return ''
                el = re.sub(r'\s+format="[^"]*"', '', el)
            return el
        return head + ATTR_EL.sub(attr, body) + tail
    text = STYLEABLE.sub(styleable, text)
    # 5. style items on unknown framework attrs
    text = STYLE_ITEM.sub(lambda m: m.group(0) if m.group(1) in FW else '', text)
    # 6. percent dimens
    text = PERCENT_DIMEN.sub(r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    return text


def rewrite_other(text, macros):
    # 5. XML attributes on unknown framework attrs
    text = ANDROID_XML_ATTR.sub(lambda m: m.group(0) if m.group(1) in FW else '', text)
    # 6. forward references to ids
    text = text.replace('"@id/', '"@+id/')
    if macros:
        text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def collect_macros(res):
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for n, v in MACRO.findall(read(f)):
            macros[n] = v.strip()
    for _ in range(10):   # macros may point at macros
        macros = {n: re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), v)
                  for n, v in macros.items()}
    return macros


def copy_res(src, dst):
    macros = collect_macros(src)
    for d in sorted(os.listdir(src)):
        sd = os.path.join(src, d)
        if not os.path.isdir(sd):
            continue
        v = VQ.search(d)
        if v and int(v.group(1)) > 29:   # 1. folders for API > 29
            continue
        for f in sorted(os.listdir(sd)):
            sf, df = os.path.join(sd, f), os.path.join(dst, d, f)
            os.makedirs(os.path.dirname(df), exist_ok=True)
            if f.endswith('.xml'):
                t = read(sf)
                t = rewrite_values(t, macros) if d.startswith('values') else rewrite_other(t, macros)
                write(df, t)
            else:
                shutil.copyfile(sf, df)


def manifest_package(path):
    m = re.search(r'<manifest\b[^>]*\bpackage="([^"]+)"', read(path))
    return m.group(1) if m else None


res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(a.aar_dir, '*'))):
    man = os.path.join(aar, 'AndroidManifest.xml')
    if not os.path.isfile(man):
        continue
    res = os.path.join(aar, 'res')
    rtxt = os.path.join(aar, 'R.txt')
    has_res = os.path.isdir(res) and any(os.scandir(res))
    has_r = os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0
    if not (has_res or has_r):
        continue
    pkg = manifest_package(man)
    if pkg and pkg != a.package and pkg not in packages:
        packages.append(pkg)
    if has_res:
        dst = os.path.join(res_out, os.path.basename(aar))
        stamp = dst + '.dropped'
        if not os.path.exists(stamp):
            shutil.rmtree(dst, ignore_errors=True)
            before = {k: set(v) for k, v in dropped.items()}
            copy_res(res, dst)
            write(stamp, ''.join('%s %s\n' % (k, x) for k, v in sorted(dropped.items())
                                 for x in sorted(v - before.get(k, set()))))
        for line in read(stamp).splitlines():
            k, x = line.split()
            dropped.setdefault(k, set()).add(x)
        res_dirs.append(dst)

# ---- values of the google-services and Crashlytics Gradle plugins ---------------------
gen_res = os.path.join(build, 'generated-res')
gen_values = os.path.join(gen_res, 'values', 'values.xml')
old = read(gen_values) if os.path.exists(gen_values) else ''
m = re.search(r'mapping_file_id" translatable="false">(\w+)<', old)
values = [v.split('=', 1) for v in a.google_value]
values.append(('com.google.firebase.crashlytics.mapping_file_id', m.group(1) if m else uuid.uuid4().hex))
text = ('<?xml version="1.0" encoding="utf-8"?>\n<!-- Generated by scripts/res.py. Do not edit. -->\n<resources>\n'
        + ''.join('    <string name="%s" translatable="false">%s</string>\n' % (n, v) for n, v in values)
        + '</resources>\n')
if text != old:
    write(gen_values, text)

# ---- aapt ---------------------------------------------------------------------------
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', a.manifest, '-S', a.res, '-S', gen_res, '-A', a.assets]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['-I', a.framework_res, '-J', gen, '--extra-packages', ':'.join(packages), '-F', ap]


def newest(paths):
    t = 0
    for top in paths:
        if os.path.isfile(top):
            t = max(t, os.path.getmtime(top))
        for root, dirs, files in os.walk(top):
            t = max([t, os.path.getmtime(root)] + [os.path.getmtime(os.path.join(root, f)) for f in files])
    return t


cmd_stamp = os.path.join(build, 'aapt-cmd.txt')
same_cmd = os.path.exists(cmd_stamp) and read(cmd_stamp) == ' '.join(cmd) + '\n'
r_java = os.path.join(gen, *a.package.split('.'), 'R.java')
if (same_cmd and os.path.exists(ap) and os.path.exists(r_java)
        and os.path.getmtime(ap) > newest([a.res, gen_res, a.assets, a.manifest, os.path.abspath(__file__)])):
    print('[res] resources up to date')
else:
    if os.path.exists(cmd_stamp):
        os.remove(cmd_stamp)
    for f in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        os.remove(f)
    os.makedirs(gen, exist_ok=True)
    print('[res] aapt with %d res folders, %d extra packages' % (len(res_dirs) + 1, len(packages)))
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit('[res] aapt failed (exit %d)' % r.returncode)

    # ---- R.java patch: re-add android attrs newer than API 29 to their styleables --
    sdk = sdk_attrs()
    readd = {k: sorted(x for x in v if x in sdk) for k, v in dropped.items()}
    readd = {k: v for k, v in readd.items() if v}
    for f in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        t = read(f)
        for sty, names in readd.items():
            m = re.search(r'public static final int\[\] %s = \{([^}]*)\};' % re.escape(sty), t)
            if not m:
                continue
            old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
            new = sorted(set(old + [sdk[n] for n in names]))
            t = t[:m.start(1)] + '\n            ' + ', '.join('0x%08x' % x for x in new) + '\n        ' + t[m.end(1):]
            arrays = re.findall(r'public static final int\[\] (\w+) = \{', t)

            def renumber(fm):
                owner = max((s for s in arrays if fm.group(2).startswith(s + '_')), key=len)
                if owner != sty:   # a field of a longer styleable, e.g. <sty>_Layout_*
                    return fm.group(0)
                return '%s%d;' % (fm.group(1), new.index(old[int(fm.group(3))]))
            t = re.sub(r'(public static final int (%s_\w+) = )(\d+);' % re.escape(sty), renumber, t)
            add = ''.join('        public static final int %s_android_%s = %d;\n' % (sty, n, new.index(sdk[n]))
                          for n in names if '%s_android_%s ' % (sty, n) not in t)
            i = t.find('\n', t.find('public static final int[] %s = {' % sty))
            i = t.find('};', i) + 3
            t = t[:i] + add + t[i:]
        write(f, t)
    write(cmd_stamp, ' '.join(cmd) + '\n')

# ---- Robolectric config ---------------------------------------------------------------
write(os.path.join(a.test_classes, 'com', 'android', 'tools', 'test_config.properties'),
      'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
      % (ap, os.path.abspath(a.manifest), a.package))

# ---- BuildConfig ----------------------------------------------------------------------
lines = []
for fld in a.field:
    decl, value = fld.split('=', 1)
    typ, name = decl.split()
    if typ == 'String':
        value = '"%s"' % value.replace('\\', '\\\\').replace('"', '\\"')
    lines.append('    public static final %s %s = %s;\n' % (typ, name, value))
write(os.path.join(gen, *a.package.split('.'), 'BuildConfig.java'),
      '// Generated by scripts/res.py from the pom properties. Do not edit.\n'
      'package %s;\n\npublic final class BuildConfig {\n%s}\n' % (a.package, ''.join(lines)))
