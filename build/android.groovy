// The Android steps that Maven lacks, run at generate-sources:
// 1. compiles src/main/java without the files listed in the pom's excluded.sources;
// 2. puts each AAR's classes on the class path (Maven adds no AAR to it);
// 3. runs Debian's aapt over our resources and the AARs' to make R and target/resources.ap_.
import groovy.ant.AntBuilder
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def ant = new AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 0 }
def base = project.basedir
def target = new File(project.build.directory)

def javaDir = new File(base, 'src/main/java')
def sources = new File(target, 'main-sources')
def excluded = project.properties['excluded.sources'].split(/[\s,]+/).findAll { it }
ant.sync(todir: sources) {
    fileset(dir: javaDir) { excluded.each { exclude(name: it) } }
}
project.compileSourceRoots.remove(javaDir.path)
project.addCompileSourceRoot(sources.path)
def stubMain = new File(base, 'stubs/main')
if (stubMain.exists()) project.addCompileSourceRoot(stubMain.path)
def stubServer = new File(base, 'stubs/server')
if (stubServer.exists()) project.addTestCompileSourceRoot(stubServer.path)

def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.extension = 'jar'
handler.language = 'java'
def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}.${a.artifactId}")
    def classes = new File(dir, 'classes')
    if (!classes.exists()) {
        ant.unzip(src: a.file, dest: dir)
        classes.mkdirs()
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
        jars.findAll { it.name.endsWith('.jar') && it.exists() }.each { ant.unzip(src: it, dest: classes) }
        // aapt v1 rejects these newer forms of values.
        def res = new File(dir, 'res')
        if (res.exists()) res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<attr [^>]*name="android:[^>]*>/) { it.replaceAll(/\s+format="[^"]*"/, '') }
                if (fixed != text) f.text = fixed
            }
        }
    }
    a.file = classes
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.list()) resDirs << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) packages << new XmlSlurper().parse(manifest).@package.toString()
}

// framework-res.apk is API 29; the second -I declares android:lStar (API 31), which core uses.
def lstar = new File(target, 'lstar.apk')
def run = { List cmd ->
    def proc = cmd*.toString().execute(null, base)
    def out = new StringBuffer()
    proc.consumeProcessOutput(out, out)
    if (proc.waitFor() != 0) throw new RuntimeException("${cmd.join(' ')}\n$out")
}
run(['aapt', 'package', '-f', '-x', '-M', 'build/lstar/AndroidManifest.xml', '-S', 'build/lstar/res', '-F', lstar])
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
packages.addAll(project.properties['r.packages'].split(/[\s,:]+/).findAll { it })
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', project.properties['framework.res'], '-I', lstar, '-S', 'src/main/res']
resDirs.each { cmd += ['-S', it] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', 'src/main/assets']
cmd += ['--extra-packages', packages.join(':'), '-J', gen, '--output-text-symbols', target,
        '-F', new File(target, 'resources.ap_')]
run(cmd)
project.addCompileSourceRoot(gen.path)
