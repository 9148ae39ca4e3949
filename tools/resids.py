#!/usr/bin/env python3
"""Keeps the resource ids of the committed R.java.

ids   ROOT OUT : writes OUT/values/ids.xml (every R.id) and OUT/values/public.xml (the R.java id of
               each resource present under ROOT/src/main/res), for aapt as another -S.
check ROOT GEN : fails when aapt's R (GEN/com/app/raldenex/R.java) gives a name another id than R.java.
"""
import os, re, sys
import xml.etree.ElementTree as ET

FIELD = re.compile(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+);')


def read_r(path):
	ids, kind = {}, None
	for line in open(path, encoding='utf-8'):
		m = re.search(r'public static final class (\w+)', line)
		if m:
			kind = m.group(1)
			continue
		m = FIELD.search(line)
		if m and kind != 'styleable':
			ids[(kind, m.group(1))] = int(m.group(2), 0)
	return ids


def present(res):
	found = set()
	for folder in sorted(os.listdir(res)):
		kind = folder.split('-')[0]
		for name in sorted(os.listdir(os.path.join(res, folder))):
			path = os.path.join(res, folder, name)
			if kind != 'values':
				found.add((kind, name.split('.')[0]))
				continue
			for el in ET.parse(path).getroot():
				tag, rname = el.tag, el.get('name')
				if tag == 'declare-styleable':
					found.update(('attr', a.get('name')) for a in el if not a.get('name').startswith('android:'))
					continue
				kind2 = {'string-array': 'array', 'integer-array': 'array', 'item': el.get('type')}.get(tag, tag)
				found.add((kind2, rname))
	return found


def main():
	mode, root, out = sys.argv[1:4]
	r = read_r(os.path.join(root, 'src/main/java/com/app/raldenex/R.java'))
	if mode == 'ids':
		os.makedirs(os.path.join(out, 'values'), exist_ok=True)
		with open(os.path.join(out, 'values/ids.xml'), 'w') as f:
			f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
			for kind, name in sorted(r):
				if kind == 'id':
					f.write('\t<item type="id" name="%s"/>\n' % name)
			f.write('</resources>\n')
		with open(os.path.join(out, 'values/public.xml'), 'w') as f:
			f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
			for kind, name in sorted(present(os.path.join(root, 'src/main/res')) | {k for k in r if k[0] == 'id'}):
				key = (kind, name.replace('.', '_'))
				if key in r:
					f.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, r[key]))
			f.write('</resources>\n')
	else:
		made = read_r(os.path.join(out, 'com/app/raldenex/R.java'))
		bad = ['%s.%s: R.java 0x%08x, aapt 0x%08x' % (k[0], k[1], r[k], made[k]) for k in sorted(r) if k in made and made[k] != r[k]]
		for line in bad:
			print('resource id differs: ' + line)
		sys.exit(1 if bad else 0)


main()
