package com.ralnevel.personeros.data.repository

import com.ralnevel.personeros.data.api.RetrofitInstance
import com.ralnevel.personeros.data.models.CoberturaResponse
import com.ralnevel.personeros.data.models.DesgloseItem

class CoberturaRepository {

    suspend fun getCoberturaGeneral(): Result<CoberturaResponse> =
        apiResult("Error al cargar la cobertura") { RetrofitInstance.api.getMonitoreoCobertura() }

    suspend fun getDesglose(): Result<List<DesgloseItem>> =
        apiResult("Error al cargar el desglose") { RetrofitInstance.api.getDashboardDesglose() }

    suspend fun getCoberturaProvincia(provincia: String): Result<CoberturaResponse> =
        apiResult("Error al cargar la provincia") { RetrofitInstance.api.getCoberturaProvincia(provincia) }

    suspend fun getCoberturaDistrito(provincia: String, distrito: String): Result<CoberturaResponse> =
        apiResult("Error al cargar el distrito") { RetrofitInstance.api.getCoberturaDistrito(provincia, distrito) }
}
