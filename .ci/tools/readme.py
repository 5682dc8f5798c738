# Part of .ci/tools/refresh-build-lists.sh: writes the README stand-in and kept-out sections.
import sys
root=sys.argv[1] if len(sys.argv)>1 else '/work/main'
p=root+'/README.md'
s=open(p).read()
i=s.index('## Kept out of the build')
open(p,'w').write(s[:i]+open(root+'/.fx_kept.md').read())

# Regenerate the stand-in list from the stub files present.
import os, re, collections
stubdir=os.path.join(root,'stubs/src/main/java')
groups=collections.OrderedDict([
 ('net.minecraft','Minecraft (game classes; renderer, sound and devices are plain stand-ins that draw and play nothing)'),
 ('com.mojang.blaze3d','Minecraft\'s engine: blaze3d'),('com.mojang.renderpearl','Minecraft\'s engine: renderpearl'),
 ('com.mojang.math','Minecraft\'s engine: math'),('com.mojang.logging','Mojang\'s logging'),
 ('com.mojang.brigadier','Mojang\'s Brigadier (command parsing and execution)'),
 ('com.mojang.serialization','Mojang\'s DataFixerUpper (Codec, MapCodec, RecordCodecBuilder, DataResult, DynamicOps, JsonOps)'),
 ('net.fabricmc.api','Fabric Loader'),('net.fabricmc.loader','Fabric Loader (fabric.mod.json, entrypoints, versions)'),
 ('net.fabricmc.fabric','Fabric API (events, networking with a loopback, transfer, rendering hooks, ...)'),
 ('net.minecraftforge','Forge Config API Port (ForgeConfigSpec) and the Forge types the ported files name'),
 ('net.neoforged','Forge Config API Port (ModConfigSpec, ModConfig)'),('fuzs','Forge Config API Port (ConfigRegistry)'),
 ('me.shedaniel','Roughly Enough Items and cloth basic-math'),('mezz.jei','JEI'),('dev.emi','EMI'),('dev.architectury','Architectury'),
 ('net.irisshaders','Iris'),('net.caffeinemc','Sodium'),('dev.kosmx','playerAnimator'),('com.zigythebird','PlayerAnimationLib'),
 ('com.maydaymemory','mae'),('dev.ryanhcode','Sable'),('dev.simulated_team','Simulated'),('cn.syvenia.simplebedrockmodel','Simple Bedrock Model (API events)'),
 ('host','the host example (see Start)')])
count=collections.Counter(); other=collections.Counter()
for d,_,fs in os.walk(stubdir):
    for f in fs:
        if not f.endswith('.java'): continue
        pkg=os.path.relpath(d,stubdir).replace('/','.')
        key=next((g for g in groups if pkg==g or pkg.startswith(g+'.')),None)
        if key: count[key]+=1
        else: other[pkg]+=1
lines=['## Stand-ins (stubs/)','',
 'Each file in `stubs/` starts with a comment saying what it stands in for. They hold only the',
 'members the project calls, with small working behaviour where a job computes through them.','']
for g,label in groups.items():
    if count[g]: lines.append('- %s: `%s` (%d files).'%(label,g,count[g]))
for pkg,n in sorted(other.items()): lines.append('- `%s` (%d files).'%(pkg,n))
lines+=['','Served from Maven Central and used as they are: gson, guava, netty-buffer/codec, fastutil,',
 'slf4j, commons-lang3, maven-artifact, JetBrains annotations, jsr305, JOML, LWJGL, night-config,',
 'sponge-mixin, MixinExtras, JUnit 5.','','']
s=open(p).read()
a=s.index('## Stand-ins (stubs/)'); b=s.index('## Kept out of the build')
open(p,'w').write(s[:a]+'\n'.join(lines)+s[b:])
