#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (run by the pom in the initialize phase).

1. Fetches the AndroidX / Material / ... libraries listed in libraries.txt (AARs and jars) with one Maven call,
   merges their classes into target/android/android-libs.jar (the pom puts it on the class path) and unpacks
   each AAR's res/ with the fix-ups that Debian's aapt needs.
2. Runs aapt over src/main/res and the libraries' res/: R classes into target/generated-sources/r, the resource
   package into target/android/resources.ap_ (Robolectric loads it, see src/test/resources).
3. Copies src/main/java into target/build-src, leaving out the files that build/superseded.txt and
   build/pending.txt name.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
TARGET = os.path.join(ROOT, 'target')
OUT = os.path.join(TARGET, 'android')
LIBS = os.path.join(ROOT, 'build', 'android', 'libraries.txt')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'open.chat.gpt.aichat.bot.free.app'


def sh(*cmd, **kw):
    r = subprocess.run(cmd, **kw)
    if r.returncode:
        sys.exit(f'failed: {" ".join(cmd)}')


def libraries():
    rows = []
    for line in open(LIBS):
        line = line.strip()
        if line and not line.startswith('#'):
            rows.append(line.split(':'))
    return rows


def fetch(rows):
    """One Maven call copies every library, without their POMs' own dependencies (all are listed)."""
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>'
        f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
        for g, a, v, t in rows)
    pom = ('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
           '<groupId>local</groupId><artifactId>android-libraries</artifactId><version>1</version>'
           f'<packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
    work = os.path.join(OUT, 'fetch')
    os.makedirs(work, exist_ok=True)
    with open(os.path.join(work, 'pom.xml'), 'w') as f:
        f.write(pom)
    mvn = [shutil.which('mvn') or 'mvn', '-q', '-B', '-f', os.path.join(work, 'pom.xml'),
           'dependency:copy-dependencies', '-DoutputDirectory=' + os.path.join(work, 'files')]
    if os.environ.get('MAVEN_OFFLINE'):
        mvn.insert(1, '-o')
    sh(*mvn)
    return os.path.join(work, 'files')


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    return text


def unpack_res(aar, dest):
    """Unpacks an AAR's res/ with the fix-ups for aapt; returns its package name or None."""
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return None
        macros = {}
        for n in names:
            if '/values' in n and n.endswith('.xml'):
                for m, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode()):
                    macros[m] = v
        for n in names:
            folder = n.split('/')[1]
            if re.search(r'-v(\d+)', folder) and int(re.search(r'-v(\d+)', folder).group(1)) >= 30:
                continue
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode()
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
                if folder.startswith('values'):
                    text = fix_values(text)
                if folder.startswith('layout') and package == 'com.google.android.material':
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode()
            path = os.path.join(dest, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)
    return package


def libraries_step():
    rows = libraries()
    stamp = os.path.join(OUT, 'libraries.stamp')
    key = open(LIBS).read() + open(__file__).read()
    if os.path.exists(stamp) and open(stamp).read() == key:
        return
    shutil.rmtree(OUT, ignore_errors=True)
    files = fetch(rows)
    merged = os.path.join(OUT, 'android-libs.jar')
    seen = set()
    packages = []
    with zipfile.ZipFile(merged, 'w', zipfile.ZIP_DEFLATED) as out:
        def add(jar_bytes_or_path):
            with zipfile.ZipFile(jar_bytes_or_path) as j:
                for n in j.namelist():
                    if n.endswith('/') or n in seen or n.startswith('META-INF/') and not n.startswith('META-INF/services/') and not n.endswith('.kotlin_module'):
                        continue
                    seen.add(n)
                    out.writestr(n, j.read(n))
        for g, a, v, t in rows:
            path = os.path.join(files, f'{a}-{v}.{t}')
            if t == 'jar':
                add(path)
                continue
            import io
            with zipfile.ZipFile(path) as z:
                for n in z.namelist():
                    if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                        add(io.BytesIO(z.read(n)))
            package = unpack_res(path, os.path.join(OUT, 'res', f'{g}.{a}'))
            if package:
                packages.append((package, os.path.join(OUT, 'res', f'{g}.{a}', 'res')))
    with open(os.path.join(OUT, 'packages.txt'), 'w') as f:
        f.write(''.join(f'{p}\t{d}\n' for p, d in packages))
    with open(stamp, 'w') as f:
        f.write(key)


def aapt_step():
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = [l.rstrip('\n').split('\t') for l in open(os.path.join(OUT, 'packages.txt')) if l.strip()]
    cmd = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for _, d in packages:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--auto-add-overlay', '--no-version-vectors',
            '--extra-packages', ':'.join(sorted({p for p, _ in packages} | {'com.solrelix.chatgpt.commonlib'})),
            '-I', FRAMEWORK, '-F', os.path.join(OUT, 'resources.ap_')]
    sh(*cmd)
    for dirpath, _, names in os.walk(gen):
        for n in names:
            p = os.path.join(dirpath, n)
            text = open(p).read()
            m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);', text)
            if m and 'ColorStateListItem_android_lStar' not in text:
                text = text.replace(m.group(0), m.group(0) + f'\n    public static {m.group(1) or ""}int ColorStateListItem_android_lStar = {m.group(2)};')
                open(p, 'w').write(text)


def listed(name):
    path = os.path.join(ROOT, 'build', name)
    if not os.path.exists(path):
        return set()
    return {l.split('#')[0].strip() for l in open(path) if l.split('#')[0].strip()}


def sources_step():
    left_out = listed('superseded.txt') | listed('pending.txt')
    src = os.path.join(ROOT, 'src', 'main', 'java')
    dest = os.path.join(TARGET, 'build-src')
    shutil.rmtree(dest, ignore_errors=True)
    for dirpath, _, names in os.walk(src):
        for n in names:
            p = os.path.join(dirpath, n)
            rel = os.path.relpath(p, ROOT)
            if rel in left_out:
                continue
            q = os.path.join(dest, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(q), exist_ok=True)
            shutil.copy2(p, q)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    libraries_step()
    aapt_step()
    sources_step()
