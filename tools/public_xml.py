#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that res/ holds to its id in the
committed R.java, so that aapt gives it the id the code was compiled against, and adds to
values/ids.xml an <item type="id"> for each pinned id that res/ uses. Run it after changing res/."""
import os, re

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
r_java = open(os.path.join(root, 'src/main/java/zalnorix/asge/activity/R.java')).read()

ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    kind = block.group(1)
    for m in re.finditer(r'public static final int (\w+) = (\d+);', block.group(2)):
        if kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2))

held = set()
used_ids = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        used_ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind != 'values':
            held.add((kind, name.split('.')[0]))
            continue
        if name in ('public.xml', 'ids.xml'):
            continue
        for tag, n in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|declare-styleable|item type="id")\s+name="([\w.]+)"', text):
            t = {'string-array': 'array', 'integer-array': 'array', 'item type="id"': 'id'}.get(tag, tag)
            if t != 'declare-styleable':
                held.add((t, n.replace('.', '_')))
        for n in re.findall(r'<attr\s+name="(\w+)"\s+format=', text):
            held.add(('attr', n))

used_ids = {n for n in used_ids if ('id', n) in ids}
with open(os.path.join(res, 'values/ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py. -->\n<resources>\n')
    for n in sorted(used_ids):
        f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
held |= {('id', n) for n in used_ids}

with open(os.path.join(res, 'values/public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py from R.java. -->\n<resources>\n')
    for kind, name in sorted(held):
        if (kind, name) in ids:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
    f.write('</resources>\n')
