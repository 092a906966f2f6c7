"""Writes one R class per library package with exactly the symbols of that library's R.txt,
taking the values from the app's merged aapt symbols (library code reads its own R)."""
import os
import re
import sys

app_symbols, out_dir, libraries = sys.argv[1], sys.argv[2], sys.argv[3:]

values = {}
with open(app_symbols) as handle:
    for line in handle:
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        values[(rtype, name)] = (kind, value)

written = {'company.km.syncdji.android'}
for library in libraries:
    with open(os.path.join(library, 'AndroidManifest.xml')) as handle:
        package = re.search(r'package="([^"]+)"', handle.read()).group(1)
    if package in written:
        continue
    written.add(package)
    types = {}
    with open(os.path.join(library, 'R.txt')) as handle:
        for line in handle:
            parts = line.split(' ', 3)
            if len(parts) < 3:
                continue
            rtype, name = parts[1], parts[2]
            if (rtype, name) in values:
                types.setdefault(rtype, []).append((name,) + values[(rtype, name)])
    lines = [f'package {package};', '', 'public final class R {']
    for rtype, entries in types.items():
        lines.append(f'    public static final class {rtype} {{')
        for name, kind, value in entries:
            lines.append(f'        public static final {kind} {name} = {value};')
        lines.append('    }')
    lines.append('}')
    path = os.path.join(out_dir, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as handle:
        handle.write('\n'.join(lines) + '\n')
