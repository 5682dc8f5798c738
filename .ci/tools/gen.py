# Part of .ci/tools/refresh-build-lists.sh: writes the pom excludes and the README kept-out list.
# writes the pom excludes and the README "Kept out of the build" section from /tmp/fx/good
import re,subprocess,collections,os
import sys
root=sys.argv[1] if len(sys.argv)>1 else '/work/main'
good=set(open(root+'/.fx_good').read().split())
dups=set(open(root+'/.fx_dups').read().split())
allf=subprocess.run(['git','ls-files','--cached','--others','--exclude-standard','00*/src/main/java/*.java'],cwd=root,capture_output=True,text=True).stdout.split()
allf=[f for f in allf if os.path.exists(os.path.join(root,f))]
first=set(subprocess.run(['git','ls-tree','-r','--name-only','3899f74'],cwd=root,capture_output=True,text=True).stdout.split())
# A first-commit file moved since (git sees the rename) counts under its new path.
for l in subprocess.run(['git','diff','--name-status','-M','3899f74','--','00*'],cwd=root,capture_output=True,text=True).stdout.splitlines():
    parts=l.split('\t')
    if parts[0].startswith('R'): first.discard(parts[1]); first.add(parts[2])
served=('java.','javax.annotation','com.google.','io.netty','it.unimi','org.slf4j','org.apache.commons','org.apache.maven','org.jetbrains','org.joml','org.lwjgl','com.electronwill','org.spongepowered','com.llamalad7')
own=collections.defaultdict(list)
for f in allf: own[f.split('/src/main/java/',1)[1][:-5].replace('/','.')].append(f)
stubdir=os.path.join(root,'stubs/src/main/java')
def stubbed(c):
    return os.path.exists(os.path.join(stubdir,c.replace('.','/')+'.java'))
out=sorted(f for f in allf if f not in good)
excl='\n'.join('                        <exclude>%s</exclude>'%f for f in out)
p=os.path.join(root,'001_com/pom.xml'); s=open(p).read()
s=re.sub(r'(<excludes>\n).*?(\n\s*</excludes>)',lambda m:m.group(1)+excl+m.group(2),s,flags=re.S)
s=s.replace('                        <!--EXCLUDES-->',excl)
open(p,'w').write(s)
byrel=collections.defaultdict(list)
for f in allf: byrel[f.split('/src/main/java/',1)[1]].append(f)
lines=['## Kept out of the build','',
 'Every first-commit file that the build leaves out, with its reason; `001_com/pom.xml` excludes the same files.',
 'Built now: %d of %d first-commit Java files.'%(len(good&first),len([f for f in allf if f in first])),'',
 '### Copies of a class that stands in several folders (one copy is built, see PLAN.md decision 3)','']
for f in sorted(dups):
    rel=f.split('/src/main/java/',1)[1]
    b=[x for x in byrel[rel] if x in good or x not in dups]
    if b: why='the %s copy is the one built'%b[0].split('/')[0]
    elif 'FirstPersonRenderMath' in rel: why='no main caller; superseded by 001 client/renderer/item/FirstPersonRenderMath'
    else: why='no main copy and no main caller; superseded by 001 DisplayRackRenderer'
    lines.append('- `%s`: %s.'%(f,why))
reasons=dict(l.rstrip('\n').split('\t',1) for l in open(os.path.join(root,'.ci/tools/kept-out.tsv')) if '\t' in l and not l.startswith('#'))
lines+=['','### Left out for good: nothing built calls them and they need more than small mends, or a main-version class does their job (PLAN.md decision 4)','']
for f in out:
    if f in reasons and f not in dups: lines.append('- `%s`: %s.'%(f,reasons[f]))
head=len(lines)
lines+=['','### Not yet built: they wait on classes or stand-ins that are not written yet (open issues)','']
for f in out:
    if f in dups or f not in first or f in reasons: continue
    src=open(os.path.join(root,f)).read()
    miss=[]
    for i in re.findall(r'^import\s+(?:static\s+)?([\w.]+)\s*;',src,re.M):
        if i.startswith(served): continue
        parts=i.split('.'); found=False; isown=False
        for k in range(len(parts),1,-1):
            c='.'.join(parts[:k])
            if c in own: found=any(x in good for x in own[c]); isown=True; break
        if not isown: found=stubbed(i)
        if not found: miss.append(i.rsplit('.',1)[1] if not re.search(r'class_\d+',i) else i.rsplit('.',1)[1])
    if re.search(r'\bclass_\d+|\bm_\d+_|\bf_\d+_|method_\d+',src): kind='older loader names (intermediary/SRG) to mend to the main API; '
    else: kind=''
    w=', '.join(miss[:5])+(' …' if len(miss)>5 else '')
    lines.append('- `%s`: %swaits on %s.'%(f,kind,w if w else 'classes of its own package not yet built'))
if len(lines)==head+3: del lines[head:]
open(root+'/.fx_kept.md','w').write('\n'.join(lines)+'\n')
print(len(out),'excluded')
