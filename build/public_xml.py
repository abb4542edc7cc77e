#!/usr/bin/env python3
"""Writes values/public.xml (and ids) into a copy of res/ so that aapt gives every resource
that exists the id that the committed R.java gives it.

usage: public_xml.py R.java res-dir out-res-dir
"""
import os, re, shutil, sys
from xml.sax.saxutils import quoteattr

r_java, res_dir, out_dir = sys.argv[1:4]

declared = {}  # type -> {field name: id}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;", line)
    if m and kind and kind != "styleable":
        declared.setdefault(kind, {})[m.group(1)] = m.group(2)

# What src/main/res defines, by type: field name -> name as written in the resources.
defined = {}
def define(kind, name):
    defined.setdefault(kind, {})[name.replace(".", "_")] = name

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array", "attr": "attr",
              "bool": "bool", "integer": "integer"}
for folder in sorted(os.listdir(res_dir)):
    base = folder.split("-")[0]
    path = os.path.join(res_dir, folder)
    for f in sorted(os.listdir(path)):
        if base == "values":
            text = open(os.path.join(path, f), encoding="utf-8").read()
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([^\"]+)\"", text):
                if tag == "item":
                    t = re.search(r"<item\s[^>]*type=\"(\w+)\"[^>]*name=\"%s\"" % re.escape(name), text) \
                        or re.search(r"<item\s[^>]*name=\"%s\"[^>]*type=\"(\w+)\"" % re.escape(name), text)
                    if t:
                        define(t.group(1), name)
                elif tag in VALUE_TAGS:
                    define(VALUE_TAGS[tag], name)
        else:
            define(base, f.split(".")[0])

shutil.rmtree(out_dir, ignore_errors=True)
shutil.copytree(res_dir, out_dir)
lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind in sorted(declared):
    for field, rid in sorted(declared[kind].items(), key=lambda kv: kv[1]):
        if kind == "id":
            lines.append('  <item type="id" name=%s/>' % quoteattr(field))
            name = field
        elif field in defined.get(kind, {}):
            name = defined[kind][field]
        else:
            continue
        lines.append('  <public type="%s" name=%s id="%s"/>' % (kind, quoteattr(name), rid))
lines.append("</resources>")
os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("\n".join(lines) + "\n")
