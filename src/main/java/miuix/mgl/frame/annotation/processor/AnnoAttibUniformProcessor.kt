/*
 * Registers a shader program's attributes and uniforms from annotations on its fields. `process`
 * first adds the built-in attributes (only when the config asks for them) and always adds the
 * built-in uniforms. It then reads each field declared directly on the program's runtime class and
 * uses the field's value as the variable name. The first matching annotation sends the field to
 * one `handleAnno*` helper, which turns the annotation's type string and values into a `putAttrib`
 * or `putUniform` call on the same program.
 */
package miuix.mgl.frame.annotation.processor

import android.annotation.SuppressLint

import miuix.mgl.frame.annotation.AnnoAttribFloat
import miuix.mgl.frame.annotation.AnnoAttribFloatArray
import miuix.mgl.frame.annotation.AnnoAttribInt
import miuix.mgl.frame.annotation.AnnoAttribIntArray
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.AnnoUniformFloat
import miuix.mgl.frame.annotation.AnnoUniformFloatArray
import miuix.mgl.frame.annotation.AnnoUniformInt
import miuix.mgl.frame.annotation.AnnoUniformIntArray
import miuix.mgl.frame.mirender.AbsDefaultMiRender
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram
import miuix.mgl.frame.shaderutils.TextureReader
import miuix.mgl.frame.shaderutils.VARTYPE

/**
 * Holds no state of its own, so one instance can process any number of programs; every result ends
 * up in the program passed in.
 */
class AnnoAttibUniformProcessor {
    fun <R : AbsDefaultMiRender?> process(
        shaderProgram: AbsDefaultMiShaderProgram<R>,
        annoShaderConfig: AnnoShaderConfig,
        shaderConfig: AbsDefaultMiShaderProgram.ShaderConfig
    ) {
        // The built-in uniforms below are added whether or not this flag is set, so the flag
        // controls only the two vertex attributes.
        if (annoShaderConfig.useDefaultAttrib) {
            addDefaultAttribs(shaderProgram)
        }
        addDefaultUniforms(shaderProgram)

        // `declaredFields` covers only the runtime class itself, so annotated fields inherited
        // from a superclass are not seen here.
        val declaredFields = shaderProgram.javaClass.declaredFields
        for (f in declaredFields) {
            if (f != null) {
                // Making the field accessible lets private name fields be read; without it,
                // reading a private field throws `IllegalAccessException`.
                f.isAccessible = true
                // The field's value is the shader variable name
                val objv = f[shaderProgram]
                // A field holding null becomes an empty name rather than null, so the `v!!` calls
                // below do not throw for it.
                val v: String? = if (objv != null) objv.toString() else ""

                val annoAttribFloat =
                    f.getAnnotation<AnnoAttribFloat?>(AnnoAttribFloat::class.java)
                val annoAttribFloatArray =
                    f.getAnnotation<AnnoAttribFloatArray?>(AnnoAttribFloatArray::class.java)
                val annoAttribInt = f.getAnnotation<AnnoAttribInt?>(AnnoAttribInt::class.java)
                val annoAttribIntArray =
                    f.getAnnotation<AnnoAttribIntArray?>(AnnoAttribIntArray::class.java)
                val annoUniformFloat =
                    f.getAnnotation<AnnoUniformFloat?>(AnnoUniformFloat::class.java)
                val annoUniformFloatArray =
                    f.getAnnotation<AnnoUniformFloatArray?>(AnnoUniformFloatArray::class.java)
                val annoUniformInt = f.getAnnotation<AnnoUniformInt?>(AnnoUniformInt::class.java)
                val annoUniformIntArray =
                    f.getAnnotation<AnnoUniformIntArray?>(AnnoUniformIntArray::class.java)

                // The checks run in a fixed order, and only the first annotation found is used. A
                // field carrying both `AnnoAttribFloat` and `AnnoUniformFloat`, for example, is
                // registered only as an attribute.
                if (annoAttribFloat != null) {
                    handleAnnoAttribFloat(shaderProgram, v!!, annoAttribFloat)
                } else if (annoAttribFloatArray != null) {
                    handleAnnoAttribFloatArray(shaderProgram, v!!, annoAttribFloatArray)
                } else if (annoAttribInt != null) {
                    handleAnnoAttribInt(shaderProgram, v!!, annoAttribInt)
                } else if (annoAttribIntArray != null) {
                    handleAnnoAttribIntArray(shaderProgram, v!!, annoAttribIntArray)
                } else if (annoUniformFloat != null) {
                    handleAnnoUniformFloat(shaderProgram, v!!, annoUniformFloat)
                } else if (annoUniformFloatArray != null) {
                    handleAnnoUniformFloatArray(shaderProgram, v!!, annoUniformFloatArray)
                } else if (annoUniformInt != null) {
                    handleAnnoUniformInt(shaderProgram, v!!, annoUniformInt)
                } else if (annoUniformIntArray != null) {
                    handleAnnoUniformIntArray(shaderProgram, v!!, annoUniformIntArray)
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    fun <R : AbsDefaultMiRender?> addDefaultAttribs(program: AbsDefaultMiShaderProgram<R>?) {
        // Position is a `vec3` read as three components starting at component offset 0.
        program!!.putAttrib(
            "vec3",
            AbsDefaultMiShaderProgram.VAR_ENUM.A_POSITION.value,
            VARTYPE.DEFAULT_VEC3,
            3,
            0
        )
        // UV starts at component offset 3, right after the three position components, and takes
        // two more components.
        program
            .putAttrib(
                "vec2",
                AbsDefaultMiShaderProgram.VAR_ENUM.A_UV.value,
                VARTYPE.DEFAULT_VEC2,
                2,
                3
            )
    }

    @SuppressLint("WrongConstant")
    fun <R : AbsDefaultMiRender?> addDefaultUniforms(program: AbsDefaultMiShaderProgram<R>?) {
        // The aspect-ratio and time uniforms start at `0f`, while the matrix and resolution
        // uniforms start from the shared `VARTYPE` default arrays.
        program!!.putUniform(
            "float",
            AbsDefaultMiShaderProgram.VAR_ENUM.U_ASPECT_RATIO.value,
            0f
        )
        program.putUniform("mat4", AbsDefaultMiShaderProgram.VAR_ENUM.U_MATRIX.value, VARTYPE.DEFAULT_MAT4)
        program
            .putUniform(
                "vec2",
                AbsDefaultMiShaderProgram.VAR_ENUM.U_RESOLUTION.value,
                VARTYPE.DEFAULT_VEC2
            )
        program.putUniform("float", AbsDefaultMiShaderProgram.VAR_ENUM.U_TIME.value, 0f)
    }

    fun <R : AbsDefaultMiRender?> handleAnnoAttribFloat(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, aaf: AnnoAttribFloat
    ) {
        // The value argument is always 0 here, so only the type, count and offset come from the
        // annotation.
        program.putAttrib(aaf.type, v, 0, aaf.componentCount, aaf.componentOffset)
    }

    fun <R : AbsDefaultMiRender?> handleAnnoAttribFloatArray(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, aaf: AnnoAttribFloatArray
    ) {
        // The type string picks which `VARTYPE` default array is passed. A type not listed here,
        // such as "float", registers nothing.
        when (aaf.type) {
            "vec2" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_VEC2,
                aaf.componentCount,
                aaf.componentOffset
            )

            "mat3" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_MAT3,
                aaf.componentCount,
                aaf.componentOffset
            )

            "mat4" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_MAT4,
                aaf.componentCount,
                aaf.componentOffset
            )

            "vec3" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_VEC3,
                aaf.componentCount,
                aaf.componentOffset
            )

            "vec4" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_VEC4,
                aaf.componentCount,
                aaf.componentOffset
            )

            "mat2" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_VEC4,
                aaf.componentCount,
                aaf.componentOffset
            )
        }
    }

    /**
     * Unlike the float case, the annotation's own `value` is passed as the attribute value.
     */
    fun <R : AbsDefaultMiRender?> handleAnnoAttribInt(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, aaf: AnnoAttribInt
    ) {
        program.putAttrib(aaf.type, v, aaf.value, aaf.componentCount, aaf.componentOffset)
    }

    fun <R : AbsDefaultMiRender?> handleAnnoAttribIntArray(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, aaf: AnnoAttribIntArray
    ) {
        // Only the three vector types are handled, and each gets the same float default arrays as
        // the float-array path. Any other type string registers nothing.
        when (aaf.type) {
            "vec2" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_VEC2,
                aaf.componentCount,
                aaf.componentOffset
            )

            "vec3" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_VEC3,
                aaf.componentCount,
                aaf.componentOffset
            )

            "vec4" -> program.putAttrib(
                aaf.type,
                v,
                VARTYPE.DEFAULT_VEC4,
                aaf.componentCount,
                aaf.componentOffset
            )
        }
    }

    /**
     * The type string is passed on unchanged, so the annotation must name a type that `putUniform`
     * accepts for a float value.
     */
    fun <R : AbsDefaultMiRender?> handleAnnoUniformFloat(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, auf: AnnoUniformFloat
    ) {
        program.putUniform(auf.type, v, auf.value)
    }

    fun <R : AbsDefaultMiRender?> handleAnnoUniformFloatArray(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, auf: AnnoUniformFloatArray
    ) {
        // The annotation's array is used only when its length equals the default for that type;
        // otherwise the default is used. For example, a "vec3" annotation with two values fails
        // the length check and falls back to `DEFAULT_VEC3`.
        when (auf.type) {
            "vec2" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_VEC2.size) auf.value else VARTYPE.DEFAULT_VEC2
                )

            "mat3" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_MAT3.size) auf.value else VARTYPE.DEFAULT_MAT3
                )

            "mat4" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_MAT4.size) auf.value else VARTYPE.DEFAULT_MAT4
                )

            "vec3" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_VEC3.size) auf.value else VARTYPE.DEFAULT_VEC3
                )

            "vec4", "mat2" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_VEC4.size) auf.value else VARTYPE.DEFAULT_VEC4
                )
        }
    }

    fun <R : AbsDefaultMiRender?> handleAnnoUniformInt(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, auf: AnnoUniformInt
    ) {
        // For a sampler, the uniform's value is the result of `TextureReader.loadTexture`, not the
        // annotation's `value`.
        if (auf.type == "sampler2D") {
            // If any one of the four sampling parameters equals -1001, all four are ignored and
            // only the texture source id is passed. For example, setting three of them and leaving
            // one at -1001 uses the single-argument overload.
            if (auf.sGlLinear == -1001 || auf.tGLLinear == -1001 || auf.minGLLinear == -1001 || auf.magGLLinear == -1001) {
                program.putUniform(
                    auf.type,
                    v,
                    TextureReader.loadTexture(auf.textureSrcId)
                )
            } else {
                // This branch runs only when all four sampling parameters differ from -1001, and
                // it passes all four along with the source id.
                program.putUniform(
                    auf.type, v, TextureReader.loadTexture(
                        auf.textureSrcId,
                        auf.sGlLinear,
                        auf.tGLLinear,
                        auf.minGLLinear,
                        auf.magGLLinear
                    )
                )
            }
        } else {
            // Every non-sampler type, such as "int", registers the annotation's integer value as
            // it stands.
            program.putUniform(auf.type, v, auf.value)
        }
    }

    fun <R : AbsDefaultMiRender?> handleAnnoUniformIntArray(
        program: AbsDefaultMiShaderProgram<R>,
        v: String, auf: AnnoUniformIntArray
    ) {
        // Same length rule as the float arrays: the annotation's array is kept only if its size
        // matches `DEFAULT_IVEC2`, `DEFAULT_IVEC3` or `DEFAULT_IVEC4`. Other type strings register
        // nothing.
        when (auf.type) {
            "ivec2" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_IVEC2.size) auf.value else VARTYPE.DEFAULT_IVEC2
                )

            "ivec3" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_IVEC3.size) auf.value else VARTYPE.DEFAULT_IVEC3
                )

            "ivec4" -> program!!
                .putUniform(
                    auf.type,
                    v,
                    if (auf.value.size == VARTYPE.DEFAULT_IVEC4.size) auf.value else VARTYPE.DEFAULT_IVEC4
                )
        }
    }
}
