package com.ralnevel.personeros.data.repository

import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.GenericResponse
import com.ralnevel.personeros.data.models.JurisdiccionDistritosResponse
import com.ralnevel.personeros.data.models.Usuario

class UsuarioRepository {

    suspend fun getAllUsuarios(): Result<List<Usuario>> =
        apiResult("Error al cargar usuarios") { RetrofitInstance.api.getSuperAdminUsuarios() }

    suspend fun getJurisdiccionDistritos(): Result<JurisdiccionDistritosResponse> =
        apiResult("Error al cargar la jurisdicción") { RetrofitInstance.api.getJurisdiccionDistritos() }

    suspend fun createSuperAdminUsuario(body: Map<String, Any>): Result<Usuario> =
        apiResult("Error al crear usuario") { RetrofitInstance.api.createSuperAdminUsuario(body) }

    suspend fun updateSuperAdminUsuario(idusuario: Int, body: Map<String, Any>): Result<Usuario> =
        apiResult("Error al actualizar usuario") { RetrofitInstance.api.updateSuperAdminUsuario(idusuario, body) }

    suspend fun deleteUsuario(id: Int): Result<GenericResponse> =
        apiResult("Error al eliminar usuario") { RetrofitInstance.api.deleteUsuario(id) }
}
