# Part of .ci/tools/refresh-build-lists.sh: finds the Java files that compile (writes .fx_good, .fx_dups).
import subprocess, os, re, sys, collections
import tempfile
root=sys.argv[1] if len(sys.argv)>1 else '/work/main'
work=tempfile.mkdtemp(prefix='fx_')
files=subprocess.run(['git','ls-files','--cached','--others','--exclude-standard','00*/src/main/java/*.java'],cwd=root,capture_output=True,text=True).stdout.split()
files=[f for f in files if os.path.exists(os.path.join(root,f))]
byrel=collections.defaultdict(list)
for f in files:
    rel=f.split('/src/main/java/',1)[1]; byrel[rel].append(f)
cands=[]
dups_out=[]
for rel,fs in byrel.items():
    if len(fs)==1: cands.append(fs[0]); continue
    chosen=[f for f in fs if f.startswith('001_com')]
    if rel.endswith('util/ExplodeUtil.java'): chosen=[f for f in fs if f.startswith('006')]
    for f in fs:
        if f in chosen: cands.append(f)
        else: dups_out.append(f)

# Pre-filter: drop files whose imports cannot resolve (absent stand-in or project class), transitively.
import os as _os
served=('java.','javax.annotation','com.google.','io.netty','it.unimi','org.slf4j','org.apache.commons','org.apache.maven','org.jetbrains','org.joml','org.lwjgl','com.electronwill','org.spongepowered','com.llamalad7','lombok')
stubdir=_os.path.join(root,'stubs/src/main/java')
stubs=set()
for d,_,fs in _os.walk(stubdir):
    for f in fs:
        if f.endswith('.java'): stubs.add(_os.path.relpath(_os.path.join(d,f),stubdir)[:-5].replace('/','.'))
proj={}
for f in cands:
    proj[f.split('/src/main/java/',1)[1][:-5].replace('/','.')]=f
imps={}
for f in cands:
    try: src=open(_os.path.join(root,f),encoding='utf-8',errors='replace').read()
    except FileNotFoundError: continue
    imps[f]=re.findall(r'^import\s+(?:static\s+)?([\w.]+)\s*;',src,re.M)
alive=set(cands)
def resolve(i):
    if i.startswith(served): return True
    parts=i.split('.')
    for k in range(len(parts),1,-1):
        c='.'.join(parts[:k])
        if c in stubs: return True
        if c in proj: return proj[c] in alive
    return False
changed=True
while changed:
    changed=False
    for f in list(alive):
        if not all(resolve(i) for i in imps.get(f,[])):
            alive.discard(f); changed=True
cands=[f for f in cands if f in alive]

extra=sys.argv[2:]  # extra classpath
cp=':'.join(extra+[e for e in open('/tmp/cp.txt').read().strip().split(':') if '/stubs/' not in e])  # the fresh stand-ins, not an installed jar
cur=sorted(cands)
while True:
    open(work+'/list','w').write('\n'.join(cur))
    r=subprocess.run(['/usr/lib/jvm/temurin-25-jdk-amd64/bin/javac','-proc:none','--release','25','-Xmaxerrs','100000','-d',work+'/out','-cp',cp,'-sourcepath','/nonexistent','@'+work+'/list'],cwd=root,capture_output=True,text=True)
    bad=set()
    for line in r.stderr.splitlines():
        m=re.match(r'^(\S+\.java):\d+: error',line)
        if m: bad.add(os.path.relpath(m.group(1),root))
    if r.returncode==0 or not bad:
        print('rc',r.returncode, r.stderr[-2000:] if r.returncode else '')
        if r.returncode: sys.exit('javac failed without a file to leave out')
        break
    print('removing',len(bad))
    cur=[f for f in cur if f not in bad]
open(root+'/.fx_good','w').write('\n'.join(cur)+'\n')
open(root+'/.fx_dups','w').write('\n'.join(sorted(dups_out))+'\n')
print(len(cur),'compile;',len(dups_out),'dup copies out')
